package ca.valdetro.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the app status payload into messages. A JSONException stops parsing, and the messages
 * already added are kept.
 */
public class AppStatusModel {

	public static final String TAG = "App Status Model";

	private ArrayList<AppStatusMessage> messages = new ArrayList<AppStatusMessage>();

	public ArrayList<AppStatusMessage> getMessages() {
		return messages;
	}

	public AppStatusModel(JSONObject jObj) {
		try {
			if (jObj.isNull("messages") == false) {
				JSONArray messageArray = jObj.getJSONArray("messages");
				// isNull(0) is true for an empty array, and also when the first element is null.
				// In both cases the loop is skipped and messages stays empty, never null.
				if ( messageArray != null && messageArray.isNull(0) == false) {
					for (int i=0; i<messageArray.length(); i++) {
						JSONObject messageObj = messageArray.getJSONObject(i);
						AppStatusMessage curMessage = new AppStatusMessage();
						if (messageObj.isNull("minVersion") == false) {
							curMessage.minVersion = messageObj.getString("minVersion");
						}
						if (messageObj.isNull("maxVersion") == false) {
							curMessage.maxVersion = messageObj.getString("maxVersion");
						}
						if (messageObj.isNull("messageText") == false) {
							curMessage.messageText = messageObj.getString("messageText");
						}
						if (messageObj.isNull("title") == false) {
							curMessage.title = messageObj.getString("title");
						}
						if (messageObj.isNull("startDate") == false) {
							curMessage.startDate = messageObj.getString("startDate");
						}
						if (messageObj.isNull("endDate") == false) {
							curMessage.endDate = messageObj.getString("endDate");
						}

						if (messageObj.isNull("dismissButtonTitle") == false) {
							curMessage.dismissButtonTitle = messageObj.getString("dismissButtonTitle");
						}

						if (messageObj.isNull("buttons") == false) {
							JSONArray buttonArray = messageObj.getJSONArray("buttons");
							if (buttonArray != null && buttonArray.length() > 0) {
								for (int j=0; j<buttonArray.length(); j++) {
									JSONObject buttonObj = buttonArray.getJSONObject(j);
									AppStatusButton button = new AppStatusButton();
									if (buttonObj.isNull("href") == false) {
										button.href = buttonObj.getString("href");
									}
									if (buttonObj.isNull("text") == false) {
										button.text = buttonObj.getString("text");
									}
									curMessage.addStatusButton(button);
								}

							}
						}
						if (messageObj.isNull("uuid") == false) {
							curMessage.uuId = messageObj.getString("uuid");
						}

						// A message is added only after all its fields parsed, so an entry that
						// throws is never half-added.
						messages.add(curMessage);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public class AppStatusMessage {
		public String uuId = null;
		public String minVersion = null;
		public String maxVersion = null;
		public String messageText = null;
		public String title = null;
		public String startDate = null;
		public String endDate = null;
		public String dismissButtonTitle = null;
		/**
		 * Stays null until a button is added. getStatusButtons returns null, not an empty list,
		 * when the message has no buttons.
		 */
		ArrayList<AppStatusButton> buttons = null;
		public AppStatusMessage() {
		}

		public ArrayList<AppStatusButton> getStatusButtons() {
			return buttons;
		}

		public void addStatusButton(AppStatusButton btn) {
			if (buttons == null) {
				buttons = new ArrayList<AppStatusButton>();
			}
			buttons.add(btn);
		}

	}

	public class AppStatusButton {
		public String href = null;
		public String text = null;
		public AppStatusButton() {
		}
	}




}
