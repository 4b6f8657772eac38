/*
 * Parses a JSON status payload into AppStatusMessage objects, each with an optional version range,
 * date window, title, text, dismiss label, uuid and link buttons. Callers then use appliesTo to
 * test whether a message fits a given app version and time. Keys that are absent or JSON null
 * leave the matching field null. A JSONException ends parsing and is only logged, so messages
 * keeps those fully built before the failure and drops the one in progress.
 */
package ca.valdetro.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusModel {

	public static final String TAG = "App Status Model";

	private ArrayList<AppStatusMessage> messages = new ArrayList<AppStatusMessage>();

	/**
	 * Returns the list the constructor filled, not a copy, so changes one caller makes are seen by
	 * every later caller.
	 */
	public ArrayList<AppStatusMessage> getMessages() {
		return messages;
	}

	public AppStatusModel(JSONObject jObj) {
		try {
			if (jObj.isNull("messages") == false) {
				JSONArray messageArray = jObj.getJSONArray("messages");
				// An empty array, or one whose first element is null, skips the loop entirely; a
				// null element further on makes getJSONObject throw and ends parsing.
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
						// uuid is read after the buttons, so a bad button entry aborts before this
						// point and the message is never added.
						if (messageObj.isNull("uuid") == false) {
							curMessage.uuId = messageObj.getString("uuid");
						}

						messages.add(curMessage);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * These are inner, non-static classes, so outside code needs an AppStatusModel instance to
	 * create one, as in model.new AppStatusMessage().
	 */
	public class AppStatusMessage {
		public String uuId = null;
		public String minVersion = null;
		public String maxVersion = null;
		public String messageText = null;
		public String title = null;
		public String startDate = null;
		public String endDate = null;
		public String dismissButtonTitle = null;
		ArrayList<AppStatusButton> buttons = null;
		public AppStatusMessage() {
		}

		/**
		 * Returns null, not an empty list, for a message that never had a button added.
		 */
		public ArrayList<AppStatusButton> getStatusButtons() {
			return buttons;
		}

		public void addStatusButton(AppStatusButton btn) {
			if (buttons == null) {
				buttons = new ArrayList<AppStatusButton>();
			}
			buttons.add(btn);
		}

		/**
		 * True when version lies within minVersion..maxVersion and now within startDate..endDate; a
		 * missing bound leaves that side open. Versions compare number by number ("1.10" is above
		 * "1.9"); dates are in the API's format, e.g. "Sat, 20 Oct 2001 00:00:00 +0000". A message
		 * with an unreadable version or date never applies.
		 */
		public boolean appliesTo(String version, Date now) {
			try {
				// Locale.ENGLISH lets the day and month names parse whatever the device locale is.
				SimpleDateFormat format = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
				// Both date checks are inclusive, so now equal to startDate or endDate still
				// counts. If minVersion or maxVersion is set, version must be non-null, because a
				// NullPointerException from split is not caught here.
				return (minVersion == null || compareVersions(version, minVersion) >= 0)
						&& (maxVersion == null || compareVersions(version, maxVersion) <= 0)
						&& (startDate == null || !now.before(format.parse(startDate)))
						&& (endDate == null || !now.after(format.parse(endDate)));
			} catch (ParseException | NumberFormatException e) {
				Log.e(TAG, e.toString());
				return false;
			}
		}

	}

	/**
	 * Compares dotted versions part by part as integers, with a missing part counting as 0, and
	 * returns the sign of the first difference. For "2" against "2.0.1" it compares 2=2, then 0=0,
	 * then 0<1 and returns -1, while "1.2" equals "1.2.0". Spaces around a part are trimmed, but
	 * an empty or non-numeric part such as "1..2" or "1.2b" throws NumberFormatException.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public class AppStatusButton {
		public String href = null;
		public String text = null;
		public AppStatusButton() {
		}
	}




}
