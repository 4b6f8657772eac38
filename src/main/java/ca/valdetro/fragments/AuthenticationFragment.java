/*
 * Runs a multi-page sign-in flow inside a ViewFlipper. The pages are a provider chooser, a web
 * login page for the chosen identity provider, and then, as needed, device-limit, terms-of-use,
 * newsletter and parental-control pages. Network results come back through listener callbacks.
 * didCompleteFetch handles the init, whitelist and affiliate-order fetches, and onResponse handles
 * the typed JSON from the login web view (init, identity, two authz queries).
 * onAuthenticationComplete and onDeviceValidationError come from AuthenticationManager, and
 * onPostResponse handles APIPoster replies. Fields such as _initResponse, _identityResponse,
 * _authzResponses and _chosenProvider carry state from one step to the next until authenticate is
 * called.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.valdetro.R;
import ca.valdetro.activities.AuthenticationActivity;
import ca.valdetro.activities.ParentalControlsActivity;
import ca.valdetro.adapters.DeviceListAdapter;
import ca.valdetro.analytics.TMNTrackingHelper;
import ca.valdetro.app.AuthenticationManager;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.APIPosterType;
import ca.valdetro.enums.JsonFetcherType;
import ca.valdetro.interfaces.APIPosterListener;
import ca.valdetro.interfaces.AuthorizationListener;
import ca.valdetro.interfaces.JSONFetcherListener;
import ca.valdetro.interfaces.TMNAuthenticationListener;
import ca.valdetro.models.ChooserAuthModel;
import ca.valdetro.models.CurrentUserAuthModel;
import ca.valdetro.models.GetDevicesModel;
import ca.valdetro.models.URLWhitelistModel;
import ca.valdetro.network.APIPoster;
import ca.valdetro.network.JSONFetcher;
import ca.valdetro.objects.auth.AuthInitResponse;
import ca.valdetro.objects.auth.AuthZResponse;
import ca.valdetro.objects.auth.Device;
import ca.valdetro.objects.auth.DeviceError;
import ca.valdetro.objects.auth.IdentityProvider;
import ca.valdetro.objects.auth.IdentityResponse;
import ca.valdetro.objects.auth.Role;
import ca.valdetro.objects.auth.TMNAuthResponse;
import ca.valdetro.widgets.SettingsWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for every fetcher, poster and web view it creates. It
 * registers with AuthenticationManager only just before calling authenticate, and removes itself
 * in onAuthenticationComplete and onDestroy.
 */
public class AuthenticationFragment extends BaseFragment implements JSONFetcherListener, AuthorizationListener, TMNAuthenticationListener, APIPosterListener, AdapterView.OnItemClickListener {
	public static final String TAG = AuthenticationFragment.class.getSimpleName();

	/**
	 * Page stack for the flow. Pages are pushed with addView plus showNext and popped by
	 * showPrevious, so the child count tracks how deep the user is; a count of 1 means only the
	 * chooser is left.
	 */
	private ViewFlipper _viewFlipper;
	/**
	 * Overlay shown while network work is pending. Chooser logo loads hide it through the image
	 * counter.
	 */
	private RelativeLayout _progressBar;
	/**
	 * Found only in the tablet layout branch of initViews, so this stays null on phones; every use
	 * is null-checked.
	 */
	private Button _providerBtn;
	/**
	 * Tablet-only, like _providerBtn. setHeaderText does nothing while it is null.
	 */
	private TextView _headerTextView;

	/**
	 * Built in code rather than inflated. The same instance is re-added to the flipper each time a
	 * login page is shown, and it also receives the whitelist URLs.
	 */
	private SettingsWebView _loginWebView;
	
	/**
	 * Non-null only while the device-limit page exists. showPrevious uses this as a flag to
	 * rebuild the chooser instead of popping one page.
	 */
	private ListView _devicesListView;
	private RelativeLayout _devicesListLayout;
	/**
	 * Backs the device-limit list adapter. GET_DEVICES fills it, and each successful REMOVE_DEVICE
	 * drops the entry at _removeDevicePosition.
	 */
	private ArrayList<Device> _devices;
	
	private RelativeLayout _termsOfUseLayout;
	private RelativeLayout _newsUpdatesLayout;
	/**
	 * Reused: first for the init fetch, then for the affiliate-order fetch. onDestroy can only
	 * cancel whichever fetch is stored last.
	 */
	private JSONFetcher _jFetch;
	
	/**
	 * Analytics values read from the launching intent in onViewCreated and passed to
	 * trackOnSignIn; the login type falls back to "Connexion".
	 */
	private String mAnalyticsPageName = "";
	private String mAnalyticsLoginType = "";
	
	/**
	 * Provider ids in display order, taken from a successful affiliate-order response. While null,
	 * the chooser keeps the order from the init response.
	 */
	private JSONArray _affiliatesOrderArray;

	/**
	 * Temporary signup details stored here until user finishes account setup.
	 */
	private class SignUpDetails{
		public String email;
		public String name;
		public boolean newsLetter;
		/**
		 * The empty strings and false are what postEmailConfigurationOptions sends when the user
		 * skips the newsletter form or leaves its checkbox off.
		 */
		public SignUpDetails(){
			email = "";
			name = "";
			newsLetter = false;
		}
	}
	/**
	 * Temporary signup details stored until we need to send to server.
	 */
	private SignUpDetails _signupDetails;

	// JSON parsing objects.
	private AuthInitResponse _initResponse;
	/**
	 * Set from the "chooser" init response. displayProviderChoices dereferences it, so the chooser
	 * cannot be built before that response arrives.
	 */
	private ChooserAuthModel _chooserAuthModel;
	/**
	 * Set from the "identity" response and later handed to authenticate together with the init and
	 * authz results.
	 */
	private IdentityResponse _identityResponse;
	/**
	 * Two slots for the two resource-access answers, filled in arrival order by onResponse; see
	 * the slot logic there.
	 */
	private AuthZResponse[] _authzResponses;
	
	/**
	 * List index of the device whose removal is in flight, used to drop that row once the server
	 * confirms.
	 */
	private int _removeDevicePosition;
	
	/**
	 * Set when a provider button is tapped. gotToSignInPage reloads its login page, and both
	 * authenticate calls pass its id.
	 */
	private IdentityProvider _chosenProvider;
	/**
	 * System inflater used to build every flipper page except the login web view.
	 */
	private LayoutInflater _layoutInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		super.onCreateView(inflater, container, savedInstanceState);
		// Only inflates the layout; wiring happens in onViewCreated once the view exists.
		return inflater.inflate(R.layout.fragment_authentication, container, false);
	}

	/**
	 * Prepares state, creates the login web view, clears cookies and starts the whitelist fetch
	 * and the init chain. The order matters: the web view must exist before either fetch can call
	 * back into it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both slots start empty, so the first authz response is stored at index 0.
		_authzResponses = new AuthZResponse[2];
		_authzResponses[0] = null;
		_authzResponses[1] = null;
		// The two analytics values are read from the launching activity's intent extras under the
		// keys as shown.
		mAnalyticsLoginType = getActivity().getIntent().getExtras().getString("CV55");
		mAnalyticsPageName = getActivity().getIntent().getExtras().getString("event3");
		
		if(mAnalyticsLoginType == null || mAnalyticsLoginType.isEmpty())
			mAnalyticsLoginType = "Connexion";
		
		_signupDetails = new SignUpDetails();
		_layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews(view);
		
		Context context = null;
		
		// Prefers the activity as context for the web view and falls back to the view's own
		// context when the fragment is detached.
		if(getActivity() != null)
			context = getActivity();
		else
			context = view.getContext();
		
		_loginWebView = new SettingsWebView(context);
		
		// Drops all WebView cookies before any login, so the provider page starts without a
		// previous session.
		CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        
        // Runs alongside the init chain. Its result is handed to the login web view as the URLs to
        // open in a browser, and a null result ends in onAuthenticationError like any other fetch.
        mJFetchWhiteList = new JSONFetcher(JsonFetcherType.URL_WHITELIST);
		mJFetchWhiteList.addListener(this);
		mJFetchWhiteList.execute("https://www.tvapp.example/api/affiliate/whitelist.json");
		
		// This starts the chain. Init returns a "chooser" response, which triggers the affiliate
		// order fetch, whose result finally builds the provider chooser page.
		securetveInit();
	}
	
	/**
	 * Runs cleanup when the fragment goes away. If no session is logged in by then, session data
	 * is reloaded from the application before teardown.
	 */
	@Override
	public void onDestroy()
	{
		if(!Session.getSharedInstance().isLoggedIn())
		{
			Log.e(TAG, "Logging in user from first-time sign-in.");
			TmnApplication app = getTmnApplication();
			app.loadSessionData();
		}
		super.onDestroy();
		// Unregisters so AuthenticationManager callbacks stop reaching a destroyed fragment, then
		// cancels any fetch still running.
		AuthenticationManager.getSharedInstance().removeAuthenticationListener(this);
		if(_jFetch != null)
			_jFetch.cancel(true);
		if(mJFetchWhiteList != null)
			mJFetchWhiteList.cancel(true);
	}
	
	/**
	 * Looks up the flipper and overlay. The header, close and back-to-providers controls exist
	 * only in the tablet layout and are wired only there.
	 */
	private void initViews(View view)
	{
		_viewFlipper = (ViewFlipper)view.findViewById(R.id.auth_viewflipper);
		
		
		_progressBar = (RelativeLayout)view.findViewById(R.id.auth_progress_bar);
		
		if(getTmnApplication().isTablet())
		{
			_headerTextView = (TextView)view.findViewById(R.id.signin_textview);
			Button closeBtn = (Button)view.findViewById(R.id.close_button);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Close finishes the host activity unless it is already finishing.
					closeWindow();
				}
			});
			
			_providerBtn = (Button)view.findViewById(R.id.back_to_providers_button);
			_providerBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Back-to-providers discards every page and rebuilds a fresh chooser.
					goToFirstPage();
				}
			});
		}
	}
	
	public int getPage()
	{
		// Index of the page currently shown. showTermsOfUse records it.
		return _viewFlipper.getDisplayedChild();
	}
	
	public int getTermsOfUseFlipperPosition()
	{
		// Returns -1 until the terms page has been shown, then that page's flipper index.
		return _currentViewFlipperChild;
	}
	
	/**
	 * Rewinds to the chooser and reopens the login page for the last chosen provider.
	 * displayProviderLoginPage only adds a page when at most one child remains. For example,
	 * chooser, login and terms give three children, two pops leave one, and the login page is
	 * shown again.
	 */
	public void gotToSignInPage()
	{
		if(_viewFlipper != null)
		{
			// Two steps back drop the last two pages before the login page is offered again for
			// the same provider. After the device-limit page the first step already leaves only
			// the chooser.
			showPrevious();
			if(_viewFlipper.getChildCount() > 1)
				showPrevious();

			if(_loginWebView != null)
			{
		        // Blanks the web view and clears cookies so the reopened provider page does not
		        // resume the old session.
		        _loginWebView.loadUrl("about:blank");
		        CookieManager cookieManager = CookieManager.getInstance();
		        cookieManager.removeAllCookie();
			}
			displayProviderLoginPage(_chosenProvider);
		}
	}
	
	/**
	 * Steps back one page. The device-limit page is the exception: it resets the whole stack to a
	 * freshly built chooser.
	 */
	public void showPrevious()
	{
		
		if(_devicesListView != null)
		{
			// Every page, including the login web view, is discarded, and the new chooser becomes
			// the only child.
			_viewFlipper.removeAllViews();
			displayProviderChoices();
			// Clearing the flag lets later calls take the normal one-page branch.
			_devicesListView = null;
		}
		else if(_viewFlipper != null)
		{
			if(_loginWebView != null)
			{
		        _loginWebView.loadUrl("about:blank");
		        CookieManager cookieManager = CookieManager.getInstance();
		        cookieManager.removeAllCookie();
			}
			// Shows the previous page and then removes the last child, so the stack shrinks by
			// one. For example, from chooser plus login it shows index 0, removes index 1 and
			// leaves a count of 1.
			_viewFlipper.showPrevious();
		    _viewFlipper.removeViewAt(_viewFlipper.getChildCount() - 1);
		    
		    // Back at the chooser alone: restore its header and hide the back-to-providers button.
		    if(_viewFlipper.getChildCount() == 1)
		    {
		    	setHeaderText(R.string.choose_provider);
		    	if(_providerBtn != null)
		    		_providerBtn.setVisibility(View.GONE);
		    }
		}
	}
	
	private void showProgressBar()
	{
		_progressBar.setVisibility(View.VISIBLE);
		// On API 17 and below the overlay is raised when shown. On newer versions hideProgressBar
		// raises the flipper instead.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Log.e(TAG,"Bring to front on SHOW");
			_progressBar.bringToFront();
		}
	}
	
	private void hideProgressBar()
	{
		_progressBar.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
			Log.e(TAG,"Bring to front on HIDE");
			_viewFlipper.bringToFront();
		}
	}
	
	/**
	 * First link of the chain. The reply arrives in didCompleteFetch as AUTH_INIT.
	 */
	private void securetveInit()
	{
		_jFetch = new JSONFetcher(JsonFetcherType.AUTH_INIT);
		_jFetch.addListener(this);
		_jFetch.execute("https://idp.securetve.com/rest/1.0/SERVICE_PROVIDER_ID/init/");
	}
	
	/**
	 * Called only after a "chooser" init reply. The result arrives as AFFILIATE_ORDER and always
	 * ends in displayProviderChoices.
	 */
	private void getAffiliateOrdering()
	{
		_jFetch = new JSONFetcher(JsonFetcherType.AFFILIATE_ORDER);
		_jFetch.addListener(this);
		_jFetch.execute("https://www.tvapp.example/api/affiliate/order.json");
	}
	
	/**
	 * Builds the chooser page from _chooserAuthModel and appends it to the flipper. Callers that
	 * rebuild the chooser empty the flipper first so it stays child 0.
	 */
	private void displayProviderChoices()
	{
		setHeaderText(R.string.choose_provider);
		
		if(_loginWebView != null)
		{
			_loginWebView.loadUrl("about:blank");
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
		}
		RelativeLayout layout = (RelativeLayout)_layoutInflater.inflate(R.layout.flipper_auth_chooser, _viewFlipper, false);
		TableLayout chooserTable = (TableLayout)layout.findViewById(R.id.provider_chooser_table);
		
		// Create list of providers and reorganize based on order JSON object.
		ArrayList<IdentityProvider> providers = _chooserAuthModel.getPossibleIdentityProvidersArrayList();

		// Moves each listed id, in list order, to the next slot, matching ids without regard to
		// case. For example, providers [A,B,C] with order ["c","a"]: i=0 swaps positions 0 and 2
		// to give [C,B,A], then i=1 swaps 1 and 2 to give [C,A,B]. Ids with no provider are
		// skipped, and providers not listed keep the remaining slots.
		if(_affiliatesOrderArray != null){
			for(int i = 0; i < _affiliatesOrderArray.length(); i++){
				try {
					String cur = _affiliatesOrderArray.getString(i);
					for(int j = 0; j < providers.size(); j++){
						if(providers.get(j).getIdString().equalsIgnoreCase(cur)){
							// When the order list is longer than the provider list, a match found
							// at an index past the end is moved to the back instead of swapped.
							if(i <= providers.size() - 1)
								Collections.swap(providers, i, j);
							else
								providers.add(providers.remove(j));
							break;
							
						}
					}
				} catch (JSONException e) {
					// A non-string entry is logged and skipped; the remaining entries still apply.
					Log.e(TAG,e.toString());
				}


			}
		}
		

		// Debug logging of the raw order array and the resulting provider order.
		Log.d(TAG,String.valueOf(_affiliatesOrderArray));
		for(int j = 0; j < providers.size(); j++){
			Log.d(TAG,providers.get(j).getIdString());
		}
		
		// Each button is 68dp tall with 3dp bottom and right margins. Weight 1 makes it fill its
		// row's width.
		TableRow.LayoutParams imageLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TmnApplication.convertDip2Pixels(chooserTable.getContext(),68));
		
		imageLayoutParams.bottomMargin = TmnApplication.convertDip2Pixels(chooserTable.getContext(),3);
		imageLayoutParams.rightMargin = TmnApplication.convertDip2Pixels(chooserTable.getContext(),3);
		imageLayoutParams.weight = 1;
			
		TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
		// Create rows to be added to the current table layout.
		TableRow newRow;
		// One provider per row, in the reordered sequence.
		for(int i = 0; i < providers.size(); i++)
		{
			newRow = new TableRow(chooserTable.getContext());
			newRow.setLayoutParams(rowLayoutParams);

			setButton(providers.get(i),newRow,imageLayoutParams);
			
			chooserTable.addView(newRow);
		}

		_viewFlipper.addView(layout);
	}
	
	/**
	 * Shared by every provider button. The tag set in setButton holds the provider, which is
	 * remembered and then opened.
	 */
	private View.OnClickListener providerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IdentityProvider provider = (IdentityProvider) v.getTag();
			_chosenProvider = provider;
			displayProviderLoginPage(provider);
		}
	};
	
	/**
	 * Adds a logo image button when the provider has a logo URL, otherwise a text button showing
	 * the provider's name. Both are tagged with the provider for the click listener.
	 */
	private void setButton(IdentityProvider provider,TableRow newRow, TableRow.LayoutParams imageLayoutParams){
		String curURL = provider.getFullLogoURL();

		if(curURL != null){
			ImageButton providerButton = new ImageButton(newRow.getContext());
			providerButton.setOnClickListener(providerClickListener);
			providerButton.setLayoutParams(imageLayoutParams);
			providerButton.setBackgroundColor(Color.WHITE);
			providerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			providerButton.setTag(provider);

			// Each logo load is counted, so the overlay hides only after all of them finish or
			// fail.
			loadAjaxImage(providerButton, curURL);
			newRow.addView(providerButton);		
		}
		else
		{
			Button textButton = new Button(newRow.getContext());
			textButton.setOnClickListener(providerClickListener);
			textButton.setLayoutParams(imageLayoutParams);
			textButton.setBackgroundColor(Color.WHITE);
			textButton.setTextColor(Color.BLACK);
			textButton.setTag(provider);
			textButton.setText(provider.getNameString());
			newRow.addView(textButton);	
		}
	}

	/**
	 * Finishes the host activity unless it is already gone or finishing.
	 */
	public void closeWindow(){
		Activity activity = getActivity();
		if ((activity != null) && (!activity.isFinishing())) {
			activity.finish();
		}
	}
	
	/**
	 * Resets the flow: header, back button, web view and cookies, then every page is removed and a
	 * new chooser is built.
	 */
	private void goToFirstPage() {
		setHeaderText(R.string.choose_provider);
		
		if(_providerBtn != null)
			_providerBtn.setVisibility(View.GONE);
		if(_loginWebView != null)
		{
			_loginWebView.loadUrl("about:blank");
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
		}
		if(_viewFlipper != null)
		{
			_viewFlipper.removeAllViews();
			
		}
		displayProviderChoices();
	}
	
	/**
	 * Opens the provider's login page only from the chooser (at most one child). This ignores
	 * further taps while a login page is already stacked. The provider id is appended to the init
	 * URL, and onResponse handles the typed replies that follow.
	 */
	private void displayProviderLoginPage(IdentityProvider provider)
	{
		if(_viewFlipper.getChildCount() <= 1)
		{
			setHeaderText(R.string.signin);
			if(_providerBtn != null)
	    		_providerBtn.setVisibility(View.VISIBLE);
			// Registers this fragment with the web view before the load so the page's results come
			// back here.
			_loginWebView.setAuthorizationListener(this);
			_loginWebView.loadUrlAndGrabHtml(String.format("https://idp.securetve.com/rest/1.0/SERVICE_PROVIDER_ID/init/%s", provider.getIdString()));
			
			_viewFlipper.addView(_loginWebView);
			_viewFlipper.showNext();
			hideProgressBar();
		}
	}
	
	/**
	 * Does nothing on phones, where there is no header view, or while detached from an activity.
	 */
	private void setHeaderText(int id)
	{
		if(_headerTextView != null && getActivity() != null)
		{
			Resources res = getActivity().getResources();
			_headerTextView.setText(res.getString(id));
		}
	}
	
	
	/**
	 * Pushes the device-limit page and then requests the account's devices. onPostResponse
	 * GET_DEVICES fills the list and wires row taps to onItemClick, which can remove a device.
	 */
	private void showDevicesList(){
		_devicesListLayout = (RelativeLayout)_layoutInflater.inflate(R.layout.device_limit_list, _viewFlipper, false);
		_devicesListView = (ListView)_devicesListLayout.findViewById(R.id.device_limit_devices);
		Button cancelButton = (Button)_devicesListLayout.findViewById(R.id.device_limit_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_viewFlipper.removeAllViews();
				// Cancel drops every page and returns to a new chooser.
				displayProviderChoices();;
			}
		});
		
		Button continueButton = (Button)_devicesListLayout.findViewById(R.id.device_limit_continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgressBar();
				// Retries authentication, this time passing the session's stored device id rather
				// than null.
				AuthenticationManager.getSharedInstance().authenticate(_initResponse, _identityResponse, _authzResponses, _chosenProvider.getIdString(), Session.getSharedInstance().getDeviceId(), true);
			}
		});
		// Continue stays unclickable until a device has been removed successfully in
		// onPostResponse (set after the listener, which makes a view clickable).
		continueButton.setClickable(false);
		
		// The page is shown before the device list arrives; the GET_DEVICES handler populates it.
		_viewFlipper.addView(_devicesListLayout);
		_viewFlipper.showNext();
		
		APIPoster poster = new APIPoster(APIPosterType.GET_DEVICES, APIPoster.REQUEST_TYPE_GET);
		poster.setListener(this);
		poster.execute("https://www.tvapp.example/api/device/.json");		
		// Records the device-limit event for analytics.
		TMNTrackingHelper.trackDeviceLimit();
	}

	/**
	 * Pushes the optional newsletter page. Checking the box runs validation, and a failure
	 * unchecks it again. Submit is enabled only after a check that passes, and skip continues
	 * without saving anything.
	 */
	private void showNewsAndUpdatesRegistration(){
		_newsUpdatesLayout = (RelativeLayout)_layoutInflater.inflate(R.layout.news_and_updates, _viewFlipper, false);
		
		final CheckBox newsletterCheck = (CheckBox)_newsUpdatesLayout.findViewById(R.id.news_updates_email_agree);
		
		final Button submitButton = (Button) _newsUpdatesLayout.findViewById(R.id.news_updates_submit_button);
		submitButton.setEnabled(false);
		
		newsletterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Looks up the same submit button again from the page layout.
				final Button submitButton = (Button) _newsUpdatesLayout.findViewById(R.id.news_updates_submit_button);
				
				if(isChecked){
					EditText nameInput = (EditText)_newsUpdatesLayout.findViewById(R.id.news_updates_name_input);
					EditText emailInput = (EditText)_newsUpdatesLayout.findViewById(R.id.news_updates_email_input);
					EditText emailConfirm = (EditText)_newsUpdatesLayout.findViewById(R.id.news_updates_email_confirm_input);
					
					// An empty name sets an error on the name field and unchecks the box. The
					// email check below still runs.
					if(nameInput.getText().toString().equals("")){
						nameInput.setError(getResources().getString(R.string.enter_valid_name));
						newsletterCheck.setChecked(false);
					} else
						nameInput.setError(null);
					
					// Uses validateEmailAddress's codes: -1 means an invalid address, 0 means the
					// confirmation differs, and 1 means valid.
					switch(validateEmailAddress(emailInput.getText().toString(), emailConfirm.getText().toString())){
					case -1:
						emailInput.setError(getResources().getString(R.string.enter_valid_email));
						newsletterCheck.setChecked(false);
						break;
					case 0:
						emailConfirm.setError(getResources().getString(R.string.confirm_email_different));
						newsletterCheck.setChecked(false);
						break;
					case 1:
						submitButton.setEnabled(true);
						break;
					}
				}
				else
					submitButton.setEnabled(false);
				
			}
		});
		
		Button skipButton = (Button)_newsUpdatesLayout.findViewById(R.id.news_updates_skip_button);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skip posts the options with whatever is in _signupDetails (the defaults unless
				// set) and moves on to parental controls.
				postEmailConfigurationOptions(false);
				showParentalControlsSetup();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText nameInput = (EditText)_newsUpdatesLayout.findViewById(R.id.news_updates_name_input);
				EditText emailInput = (EditText)_newsUpdatesLayout.findViewById(R.id.news_updates_email_input);
				EditText emailConfirm = (EditText)_newsUpdatesLayout.findViewById(R.id.news_updates_email_confirm_input);
				CheckBox newsletterCheck = (CheckBox)_newsUpdatesLayout.findViewById(R.id.news_updates_email_agree);
				
				// An empty name only shows an error here; the email switch alone decides whether
				// the page moves on.
				if(nameInput.getText().toString().equals(""))
					nameInput.setError(getResources().getString(R.string.enter_valid_name));
				
				switch(validateEmailAddress(emailInput.getText().toString(), emailConfirm.getText().toString())){
				case -1:
					emailInput.setError(getResources().getString(R.string.enter_valid_email));
					break;
				case 0:
					emailConfirm.setError(getResources().getString(R.string.confirm_email_different));
					break;
				case 1:
					// Name and email are stored only when the box is still checked. Otherwise the
					// empty defaults are posted.
					_signupDetails.newsLetter = newsletterCheck.isChecked();
					if(_signupDetails.newsLetter){
						_signupDetails.name = nameInput.getText().toString();
						_signupDetails.email = emailInput.getText().toString();
					}
					
					postEmailConfigurationOptions(false);
					showParentalControlsSetup();
					break;
				}
			}
		});		
			
		// The overlay is hidden once this page is on screen.
		_viewFlipper.addView(_newsUpdatesLayout);
		_viewFlipper.showNext();
		hideProgressBar();
	}

	 /**
	 * Checks string of input email. Returns status code based on results.
	 * @param inputEmail
	 * @param confirmEmail
	 * @return integer corresponding to input being invalid, and different, or valid.
	 */
	private int validateEmailAddress(String inputEmail, String confirmEmail){
		 if (inputEmail == null || inputEmail.equals("") || !Patterns.EMAIL_ADDRESS.matcher(inputEmail).matches())
			 return -1;
		 
		 if(!inputEmail.equalsIgnoreCase(confirmEmail))
			 return 0;
		 
		 return 1;
	}
	
	/**
	 * Pushes the parental-control choice. Both buttons post the signup options with
	 * parental_config included. Skip then fetches the current user, and the other button opens
	 * ParentalControlsActivity with request code 1, whose return finishes this flow in
	 * onActivityResult.
	 */
	private void showParentalControlsSetup(){
		RelativeLayout parentalControlsLayout = (RelativeLayout)_layoutInflater.inflate(R.layout.parental_controls_setup, _viewFlipper, false);
		
		Button skipButton = (Button)parentalControlsLayout.findViewById(R.id.parental_control_skip_button);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postEmailConfigurationOptions(true);
				// The CURRENT_USER reply either shows the terms page or finishes the activity,
				// depending on the T&C flag.
				APIPoster poster = new APIPoster(APIPosterType.CURRENT_USER, APIPoster.REQUEST_TYPE_GET);
				poster.setListener(AuthenticationFragment.this);
				poster.execute("https://www.tvapp.example/api/user/current.json");
			}
		});
		
		Button parentalControlsButton = (Button)parentalControlsLayout.findViewById(R.id.parental_control_button);
		parentalControlsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postEmailConfigurationOptions(true);
				Intent i = new Intent(getActivity(), ParentalControlsActivity.class);
				i.putExtra("show_home", true);
				startActivityForResult(i, 1);				
			}
		});
		
		_viewFlipper.addView(parentalControlsLayout);
		_viewFlipper.showNext();
	}

	private synchronized int incrementImageCounter(){
		// Post-increment: returns the count before the new load is added. Synchronized with the
		// other counter methods because Glide callbacks may arrive separately from the code that
		// starts loads.
		return mImageCounter++;
	}
	
	private synchronized int decrementImageCounter(){
		return mImageCounter--;
	}
	
	/**
	 * Hides the overlay only when no logo loads are pending.
	 */
	private synchronized void hideSpinner() {
		if (mImageCounter <= 0) {
			hideProgressBar();
		}
	}
	
	/**
	 * Number of chooser logo loads still pending.
	 */
	private int mImageCounter = 0;
	
	/**
	 * For example, three logos raise the counter to 3, and the overlay hides when the third load
	 * succeeds or fails. Returning false from both callbacks lets Glide apply the image or failure
	 * to the button as usual.
	 */
	private void loadAjaxImage(ImageButton imageButton, String url) 
	{
		incrementImageCounter();
		Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {

			@Override
			public boolean onException(Exception e, String model,
					Target<GlideDrawable> target, boolean isFirstResource) {
				decrementImageCounter();
				hideSpinner();
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource,
					String model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				decrementImageCounter();
				hideSpinner();
				return false;
			}
		}).into(imageButton);
	}

	/**
	 * Handles the typed JSON from the login web view. Most view changes are posted with
	 * runOnUiThread. A null result logs out, clears cookies and finishes the activity.
	 */
	@Override
	public void onResponse(final JSONObject jsonObject, String cookie) {
		Activity activity = getActivity();
		if((activity != null) && (!activity.isFinishing())){
			Log.e(TAG, "RESPONSE CALLED");
		if(jsonObject == null)
		{
			Session.getSharedInstance().logout();
			APIPoster.clearCookies();
			activity.finish();
		}
		else if(!jsonObject.isNull("_type"))
		{
			try{
				String type = jsonObject.getString("_type");
				
				// The provider logged the user out: the login page is popped and the server's
				// message is shown, with "Unknown Error" when it carries none.
				if(type.equals("logout_result"))
				{
					 activity.runOnUiThread(new Runnable() {
                        public void run() {
                    		showPrevious();
                    		_loginWebView.loadUrl("about:blank");
                    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        					alertDialogBuilder.setTitle(getResources().getString(R.string.error));
        					alertDialogBuilder.setMessage(R.string.error_logging_in);
        					String message = "Unknown Error";
        					try{
        						message = jsonObject.getString("message");
        					}catch(JSONException e){}
        					
        					// set dialog message
        					alertDialogBuilder
        						.setMessage(message)
        						.setCancelable(false)
        						.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog,int id) {
        							dialog.cancel();
        						}
        					  });
        
        					// create alert dialog
        					AlertDialog alertDialog = alertDialogBuilder.create();
        
        					// show it
        					alertDialog.show();
                        }
                    });
				}
				else if(type.equals("init"))
				{
					activity.runOnUiThread(new Runnable() {
                        public void run() {
                        	showProgressBar();
                        }
                    });
					
					// An authenticated init moves on to the identity request. Otherwise the login
					// page is popped back to the chooser.
					_initResponse = new AuthInitResponse(jsonObject);

					if(_initResponse.isAuthenticated())
					{
						_loginWebView.loadUrlAndGrabHtml("https://idp.securetve.com/rest/1.0/SERVICE_PROVIDER_ID/identity/");
					}
					else
					{
						activity.runOnUiThread(new Runnable() {
	                        public void run() {
	                    		showPrevious();
	                        }
	                    });
					}
				}
				else if(type.equals("identity"))
				{
					// Keeps the identity, then queries the first resource. Its reply arrives as
					// "authz_query".
					_identityResponse = new IdentityResponse(jsonObject);
					showProgressBar();
					_loginWebView.loadUrlAndGrabHtml("https://idp.securetve.com/rest/1.0/SERVICE_PROVIDER_ID/identity/resourceAccess/SE");
				}
				else if(type.equals("authz_query"))
				{
					// Each authz reply stores its cookie in the session and saves session data.
					Session.getSharedInstance().setAkamaiSessionCookie(cookie);
					TmnApplication.saveSessionData();

					// The first response is stored at index 0, the second at index 1.
					int nextIndex = 1;
					// The first reply goes to slot 0 and triggers the second query. The next goes
					// to slot 1. If both slots are already full, the default of 1 overwrites slot
					// 1.
					if(_authzResponses[0] == null)
						nextIndex = 0;
					else if (_authzResponses[1] == null)
						nextIndex = 1;
					
					_authzResponses[nextIndex] = new AuthZResponse(jsonObject);
					
					// After the first response, query the second resource.
					if(nextIndex == 0)
						_loginWebView.loadUrlAndGrabHtml("https://idp.securetve.com/rest/1.0/SERVICE_PROVIDER_ID/identity/resourceAccess/CP");
					else if(_authzResponses[0].isAuthorized() || _authzResponses[1].isAuthorized())
					{
						activity.runOnUiThread(new Runnable() {
                            public void run() {
                            	// Registers right before authenticate so the outcome reaches
                            	// onAuthenticationComplete or onDeviceValidationError. A null
                            	// device id is passed on this first attempt.
                            	AuthenticationManager.getSharedInstance().addAuthenticationListener(AuthenticationFragment.this);
                            	AuthenticationManager.getSharedInstance().authenticate(_initResponse, _identityResponse, _authzResponses, _chosenProvider.getIdString(), null, true);
                            }
                        });
					}
	                else
	                {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Neither resource is authorized: return to the chooser and tell
                                // the user they have no subscription.
                                showPrevious();
                                hideProgressBar();
                                showNoAuthorizationMessage();
                            }
                        });
	                }
				}
			}catch(JSONException e){
				e.printStackTrace();
				
			}
		}
		}
	}
	/**
	 * Flipper index of the terms page, -1 until showTermsOfUse runs; read through
	 * getTermsOfUseFlipperPosition.
	 */
	private int _currentViewFlipperChild = -1;
	
	/**
	 * Pushes the terms page with its text loaded in a web view. Continue is enabled only while the
	 * box is checked and also re-checks it on click. Accepting posts the T&C acceptance and moves
	 * to the newsletter page; declining asks for confirmation.
	 */
	private void showTermsOfUse()
	{
		_termsOfUseLayout = (RelativeLayout) _layoutInflater.inflate(R.layout.screen_terms_of_use, _viewFlipper, false);
		SettingsWebView webView = (SettingsWebView) _termsOfUseLayout.findViewById(R.id.tou_content_webview);
		webView.loadUrl("https://www.tvapp.example/api/textcopy/conditions-dutilisation");
		Button acceptButton = (Button) _termsOfUseLayout.findViewById(R.id.tou_continue_button);
		CheckBox accepted = (CheckBox) _termsOfUseLayout.findViewById(R.id.tou_checkbox_accept);
		
		acceptButton.setEnabled(false);
		
		accepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// The anonymous listener keeps its own reference to the continue button, looked up
			// once when the listener is created.
			Button acceptButton = (Button) _termsOfUseLayout.findViewById(R.id.tou_continue_button);
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				acceptButton.setEnabled(isChecked);
			}
		});
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox accepted = (CheckBox) _termsOfUseLayout.findViewById(R.id.tou_checkbox_accept);
				if(accepted.isChecked())
				{
					postTermsAndConditionsAccepted();
					showNewsAndUpdatesRegistration();
				}
			}
		});
		
		Button declineButton = (Button) _termsOfUseLayout.findViewById(R.id.tou_cancel_button);
		declineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeclineWarning();
			}
		});
		
		_viewFlipper.addView(_termsOfUseLayout);
		_viewFlipper.showNext();
		// Records where the terms page sits for getTermsOfUseFlipperPosition.
		_currentViewFlipperChild = getPage();
	}
	
	/**
	 * Shown when neither authz reply grants access. Skipped if the activity is gone or finishing.
	 */
	private void showNoAuthorizationMessage(){
		Activity activity = getActivity();
		if((activity != null) && (!activity.isFinishing())){
			Resources resources = activity.getResources();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(resources.getString(R.string.error));
			alertDialogBuilder.setMessage(resources.getString(R.string.no_subscriptions))
			.setCancelable(false)
			.setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Confirms a decline. The positive "cancel" button only closes the dialog and keeps the terms
	 * page, while "decline" logs out and unwinds the stack.
	 */
	private void showDeclineWarning(){
		Resources resources = _termsOfUseLayout.getResources();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(resources.getString(R.string.decline_registration));
		alertDialogBuilder
			.setMessage(resources.getString(R.string.decline_registration_message))
			.setCancelable(false)
			.setPositiveButton(resources.getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		  }).setNegativeButton(resources.getString(R.string.decline), new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Declining logs out and steps back from the terms page to the provider chooser.
					_loginWebView.loadUrl("about:blank");
					Session.getSharedInstance().logout();
					showPrevious();
					if(_viewFlipper.getChildCount() > 1)
						showPrevious();
		        }
		    });
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	@Override
	public void onAuthorizationError() {
	}

	/**
	 * Routes the three fetch results. A null result for any fetcher type goes to
	 * onAuthenticationError.
	 */
	@Override
	public void didCompleteFetch(JsonFetcherType fetcherType, Object jObject) {
		JSONObject jObj = (JSONObject)jObject;
		if(jObj == null){
			onAuthenticationError();
		}
		else{
		switch(fetcherType)
		{
		case AUTH_INIT:
			if(!jObj.isNull("_type"))
			{
				try{
					// Only a "chooser" init builds the model and continues to the affiliate order;
					// any other _type ends the fetch here.
					if(jObj.getString("_type").equals("chooser"))
					{
						_chooserAuthModel = new ChooserAuthModel(jObj);
						getAffiliateOrdering();						
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			break;
		case URL_WHITELIST:
			// Passes the whitelist URLs to the login web view.
			URLWhitelistModel model = new URLWhitelistModel(jObj);
			_loginWebView.setLaunchInBrowserURLs(model.getURLs());
			break;
		case AFFILIATE_ORDER:
			// A response missing data or status still falls through to build the chooser, with the
			// order left as it was.
			if(!jObj.isNull("data") && !jObj.isNull("status")){
				try {
					// The order is taken only from a response with status "success" (in any
					// case) and a data array; the chooser page is built whatever the answer.
					if(jObj.getString("status").equalsIgnoreCase("success")){
					_affiliatesOrderArray = jObj.getJSONArray("data");					
					}
				} catch (JSONException e) {
					Log.e(TAG,e.toString());
				}
				
			}
			// Reached for every non-null order reply, so the chooser appears even when the order
			// cannot be used.
			displayProviderChoices();
			break;
		}
	}	
	}

	/**
	 * Completes a sign-in. It unregisters, stores the returned device id under the init response's
	 * aisUid (null when there is none), saves the session and sets the account device. It then
	 * records the sign-in and fetches the current user to decide between the terms page and
	 * finishing.
	 */
	@Override
	public void onAuthenticationComplete(TMNAuthResponse response) {
		AuthenticationManager.getSharedInstance().removeAuthenticationListener(this);

		AuthInitResponse authResponse = Session.getSharedInstance().getAuthNResponse();
		String aisUid = (authResponse != null ? authResponse.getAisUid() : null);
		Session.getSharedInstance().addDeviceId(aisUid, response.getDevice().getId());
		TmnApplication.saveSessionData();
		Session.getSharedInstance().getAccount().setDevice(response.getDevice());
		
		TMNTrackingHelper.trackOnSignIn(mAnalyticsPageName, false, mAnalyticsLoginType);
		
		APIPoster poster = new APIPoster(APIPosterType.CURRENT_USER, APIPoster.REQUEST_TYPE_GET);
		poster.setListener(this);
		poster.execute("https://www.tvapp.example/api/user/current.json");
	}

	@Override
	public void onDeviceValidated(String id) {
	}

	/**
	 * Each error whose code is "device_limit" removes the stored device id for that aisUid and
	 * opens the device list, so the next authenticate from that page uses the session's device id.
	 */
	@Override
	public void onDeviceValidationError(String aisuid, ArrayList<DeviceError> errors) {
		if(errors != null){
			for(int i = 0; i < errors.size(); i++){
				if (errors.get(i).getCode().equals("device_limit")){
					Session.getSharedInstance().removeDeviceId(aisuid);
					showDevicesList();
				}
			}
		}
	}

	/**
	 * Handles every APIPoster reply. A null result shows the host activity's error popup, except
	 * for INITIAL_SIGNUP, whose null result falls into the switch and only reloads the session.
	 * This requires the host to be an AuthenticationActivity.
	 */
	@Override
	public void onPostResponse(APIPosterType type, Object jObj, String extra, int status) {
		Activity activity = getActivity();
		if((activity != null) && (!activity.isFinishing())){
		Log.e(TAG, "POST RESPONSE CALLED");
		if(jObj == null && type != APIPosterType.INITIAL_SIGNUP){
			((AuthenticationActivity)activity).showErrorPopup();
			// A failed removal clears the in-flight flag so the user can try again.
			if(type == APIPosterType.REMOVE_DEVICE){
				_removingDevice = false;
				hideProgressBar();
			}
		}
		else{
			switch(type){
			case CURRENT_USER:
				Log.e(TAG,"HIT CURRENT USER ...");
				try {
					// A 401 status hands off to handleTMNNotAuthorized. A reply without
					// status_code throws here and leaves the switch without further action.
					if (((JSONObject) jObj).getInt("status_code") == 401) {
						handleTMNNotAuthorized();
						break;
					}
				} catch (JSONException e) {
					break;
				}
				
				CurrentUserAuthModel model = new CurrentUserAuthModel((JSONObject)jObj);
				// A user who has not accepted the T&C gets the terms page. Otherwise sign-in is
				// done, so cookies are cleared and the activity finishes.
				if(!model.getUser().hasTandC())
				{
					hideProgressBar();
					showTermsOfUse();
				}
				else
				{
					APIPoster.clearCookies();
					activity.finish();	
				}
				break;
			case EDIT_ROLE:
				// After a role is saved, ParentalControlsActivity opens with request code 1, whose
				// return finishes this flow.
				Intent i = new Intent(activity, ParentalControlsActivity.class);
				i.putExtra("show_home", true);
				startActivityForResult(i, 1);
				break;
			case INITIAL_SIGNUP:
				Log.e(TAG,"HIT INITIAL SIGN-UP ...");
				// The INITIAL_SIGNUP reply is only used to load session data when the session is
				// not yet logged in.
				if(!Session.getSharedInstance().isLoggedIn())
				{
					Log.e(TAG, "Logging in user from first-time sign-in.");
					getTmnApplication().loadSessionData();
				}
				break;
			case REMOVE_DEVICE:
				JSONObject jObject = (JSONObject) jObj;
				// Only a present status_code other than 200 counts as a failure. A missing
				// status_code, or 200, falls through to the success path below.
				if(!jObject.isNull("status_code")){
					try {
						int statusCode = jObject.getInt("status_code");
						if(statusCode != 200){
							Resources resources = _devicesListView.getContext().getResources();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_devicesListView.getContext());
	
							alertDialogBuilder.setTitle(resources.getString(R.string.device_removal));
							alertDialogBuilder
								.setMessage(R.string.device_removal_error_message)
								.setCancelable(false)
								.setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							  });
							AlertDialog alertDialog = alertDialogBuilder.create();
	
							// show it
							alertDialog.show();
							// Allow another removal attempt.
							_removingDevice = false;
							hideProgressBar();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Success enables Continue, which showDevicesList left unclickable.
				Button continueButton = (Button)_devicesListLayout.findViewById(R.id.device_limit_continue_button);
				continueButton.setClickable(true);
				
				// Drops the confirmed row and replaces the adapter so the list redraws without it.
				_devices.remove(_removeDevicePosition);
				_devicesListView.setAdapter(new DeviceListAdapter(_devicesListView.getContext(), _devices));
				_removingDevice = false;
				hideProgressBar();
				break;
			case GET_DEVICES:
				JSONObject obj = (JSONObject) jObj;
				GetDevicesModel devicesModel = new GetDevicesModel(obj);
				// Builds the list from the reply and makes rows clickable; onItemClick handles
				// removal.
				_devices = devicesModel.getDevicesArrayList();
				DeviceListAdapter listAdapter = new DeviceListAdapter(_devicesListView.getContext(), _devices);
				_devicesListView.setAdapter(listAdapter);
				
				_devicesListView.setOnItemClickListener(this);
				
				hideProgressBar();
				
				// Same API split as hideProgressBar. On newer versions the flipper is raised and
				// given focus, and if it lacks focus now the request is posted to run after the
				// current layout pass.
				if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
					_viewFlipper.bringToFront();
					if(_viewFlipper.hasFocus()){
						Log.e(TAG,"flipper Has focus");
						_viewFlipper.refreshDrawableState();
						_viewFlipper.invalidate();
						_viewFlipper.requestLayout();
					}
					else {
						_viewFlipper.post(new Runnable() {
							
							@Override
							public void run() {
								Log.e(TAG,"Flipper focus requested.");
								_viewFlipper.setFocusable(true);
								_viewFlipper.setFocusableInTouchMode(true);
								if(_viewFlipper.requestFocus()){
									Log.e(TAG,"Flipper focus request, returned true.");
									_viewFlipper.invalidate();
									_viewFlipper.requestLayout();
								}
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
		}		
	}
	
	/**
	 * True while a removal request is pending, so only one removal runs at a time.
	 */
	private boolean _removingDevice = false;
	
	/**
	 * Asks before removing the tapped device. Confirming while another removal is pending shows a
	 * toast and keeps this dialog open; otherwise the position is stored and the removal starts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long rowId) {
		final Device toDelete = (Device) _devicesListView.getAdapter().getItem(position);
		Resources resources = _devicesListView.getContext().getResources();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_devicesListView.getContext());

		// set title
		alertDialogBuilder.setTitle(resources.getString(R.string.device_removal));
		
		// The dialog text is the removal message formatted with the device's name.
		String formattedMessage = String.format(resources.getString(R.string.device_removal_message), toDelete.getName());

		// set dialog message
		alertDialogBuilder
			.setMessage(formattedMessage)
			.setCancelable(false)
			.setPositiveButton(resources.getString(R.string.continue_str),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				if(_removingDevice)
					Toast.makeText(_devicesListView.getContext(), getResources().getString(R.string.removing_device), Toast.LENGTH_LONG).show();
				else
				{
					 _removingDevice = true;
					_removeDevicePosition = position;
					 removeDevice(toDelete);
					 dialog.cancel();
				}
			}
		  }).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
		        }
		    });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * 
	 * @param d device to remove
	 */
	private void removeDevice(Device d){
		// Posts the device's id as device_id. onPostResponse REMOVE_DEVICE reports the result.
		showProgressBar();
		ArrayList<Pair<String,String>> params = new ArrayList<>();
		Pair<String,String> deviceId = new Pair<String,String>("device_id",d.getId());
		params.add(deviceId);
		
		APIPoster poster = new APIPoster(APIPosterType.REMOVE_DEVICE, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		poster.postToUrl("https://www.tvapp.example/api/device/remove.json", params);
	}

	/**
	 * Posts only the T&C acceptance: tandc is on, name and both email fields are empty and
	 * notify_email is off. The newsletter page's choices are sent later by
	 * postEmailConfigurationOptions.
	 */
	private void postTermsAndConditionsAccepted()
	{
		APIPoster poster = new APIPoster(APIPosterType.INITIAL_SIGNUP, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
		Pair<String,String> name = new Pair<String,String>("name", "");
		Pair<String,String> tandc = new Pair<String,String>("tandc", "on");
		Pair<String,String> email = new Pair<String,String>("email", "");
		Pair<String,String> emailConfirm = new Pair<String,String>("email-confirm", "");
		Pair<String,String> notifyEmail = new Pair<String,String>("notify_email", "off");
		params.add(name);
		params.add(tandc);
		params.add(email);
		params.add(emailConfirm);
		params.add(notifyEmail);
		
		poster.postToUrl("https://www.tvapp.example/api/user/initial_setup/.json", params);
	}
	
	/**
	 * Posts the saved signup details. For example, with no newsletter and
	 * parentalControlsConfigured false it sends emailConfigured=1, name="", notify_email=off,
	 * email="", email-confirm="", tandc=on and newsletter=off. When the flag is true,
	 * parental_config=1 is added between email-confirm and tandc.
	 */
	private void postEmailConfigurationOptions(boolean parentalControlsConfigured){
		APIPoster poster = new APIPoster(APIPosterType.INITIAL_SIGNUP, APIPoster.REQUEST_TYPE_POST);
		poster.setListener(this);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
		Pair<String,String> emailConfigured = new Pair<String,String>("emailConfigured", "1");
		Pair<String,String> name = new Pair<String,String>("name", _signupDetails.name);
		Pair<String,String> notifyEmail;
		
		// The same newsLetter flag drives both notify_email and newsletter.
		if(_signupDetails.newsLetter)
			notifyEmail = new Pair<String,String>("notify_email", "on");
		else
			notifyEmail = new Pair<String,String>("notify_email", "off");
		
		Pair<String,String> parentalConfig = new Pair<String,String>("parental_config", "1");
		Pair<String,String> email = new Pair<String,String>("email", _signupDetails.email);
		Pair<String,String> tandc = new Pair<String,String>("tandc", "on");
		Pair<String,String> emailConfirm = new Pair<String,String>("email-confirm", _signupDetails.email);
		
		Pair<String,String> newsletter;
		
		if(_signupDetails.newsLetter)
			newsletter = new Pair<String,String>("newsletter", "on");
		else
			newsletter = new Pair<String,String>("newsletter", "off");
		
		params.add(emailConfigured);
		params.add(name);
		params.add(notifyEmail);
		params.add(email);
		params.add(emailConfirm);
		if(parentalControlsConfigured)
			params.add(parentalConfig);
		params.add(tandc);
		params.add(newsletter);
		poster.postToUrl("https://www.tvapp.example/api/user/initial_setup/.json", params);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request 0 with RESULT_OK saves the returned pin on the current role: role type, pin,
		// role name and max rating are posted to that role's URL. The EDIT_ROLE reply then opens
		// ParentalControlsActivity.
		if(requestCode == 0){
			if(resultCode == Activity.RESULT_OK){
				String selectedPin = data.getStringExtra("pin");
				// save parental controls to server
				APIPoster poster = new APIPoster(APIPosterType.EDIT_ROLE, APIPoster.REQUEST_TYPE_POST);
				poster.setListener(AuthenticationFragment.this);
				
				ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
				Role role = Session.getSharedInstance().getAccount().getCurrentRole();

				Pair<String,String> roleType = new Pair<String,String>("end_user_role_type_id", role.getRoleType().getId());
				Pair<String,String> pin = new Pair<String,String>("pin", selectedPin);
				Pair<String,String> name = new Pair<String,String>("name", role.getName());
				Pair<String,String> maxRatingId = new Pair<String,String>("max_rating_id", role.getMaxRating().getIdString());
				params.add(roleType);
				params.add(pin);
				params.add(name);
				params.add(maxRatingId);
				
				poster.postToUrl(String.format("https://www.tvapp.example/api/user/roles/%s.json", role.getId()), params);
			}
		} else if(requestCode == 1){
			APIPoster.clearCookies();
			getActivity().finish();
		}
	}

	/**
	 * Shows a login error whose text depends on AuthenticationManager's last poster. A
	 * not-authorized status gets the unauthorized message. Otherwise the text is the generic login
	 * error when the network is up and the not-connected message when it is down. Both versions
	 * log out, clear cookies and finish on OK.
	 */
	@Override
	public void onAuthenticationError() {
		int errorLoggingInId = R.string.error_logging_in;
		final Activity activity = getActivity();
		Resources resources = getResources();
		if ((activity != null) && (!activity.isFinishing()) && (resources != null)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(resources.getString(R.string.error));
			alertDialogBuilder.setMessage(R.string.error_logging_in);
			
			if ((AuthenticationManager.getSharedInstance().getPoster() != null) &&
				(AuthenticationManager.getSharedInstance().getPoster().getResponseStatus() == APIPoster.STATUS_NOT_AUTHORIZED))
			{
				// set dialog message
				alertDialogBuilder
					.setMessage(resources.getString(R.string.error_logging_in_unauthorized))
					.setCancelable(false)
					.setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							Session.getSharedInstance().logout();
							APIPoster.clearCookies();
							activity.finish();
						}
					  });
			} else {
				// set dialog message
				alertDialogBuilder
					.setMessage(TmnApplication.getNetworkStatus(getActivity()) ? errorLoggingInId : R.string.not_connected_to_net)
					.setCancelable(false)
					.setPositiveButton(resources.getString(R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							Session.getSharedInstance().logout();
							APIPoster.clearCookies();
							activity.finish();
						}
							
					  });
			}

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	}
	
	/**
	 * Whitelist fetcher, started in onViewCreated and cancelled in onDestroy if still running.
	 */
	private JSONFetcher mJFetchWhiteList;
}
