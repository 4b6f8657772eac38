/*
 * Collects a four-digit PIN through four one-character fields and hands it to the hosting
 * PINActivity. Text watchers move focus forward as fields 1 to 3 fill and back when field 2 or 3
 * is emptied. The key listener handles delete presses by clearing the previous field. When the
 * joined text of all four fields reaches four characters, the keyboard is hidden and the PIN goes
 * to the activity's onPINEntered. The activity, captured in onAttach, also decides whether the
 * wrong-PIN notice and the forgot button appear.
 */
package ca.valdetro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.activities.ForgotPINActivity;
import ca.valdetro.activities.PINActivity;
import ca.valdetro.app.TmnApplication;

public class PINFragment extends BaseFragment implements View.OnKeyListener {
	public static final String TAG = PINFragment.class.getSimpleName();
	
	private EditText _pinDigit1, _pinDigit2, _pinDigit3, _pinDigit4;
	private PINActivity _activity;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Failing at attach time means every later use of _activity, such as isWrongPIN or
        // onPINEntered, has a host of the right type.
        if (!(activity instanceof PINActivity)) {
        	throw new IllegalStateException("Activity must be PINActivity");
        }
        
        _activity = (PINActivity) activity;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        
    	return inflater.inflate(R.layout.fragment_enter_pin, container, false);
    }
    
    
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);
    	
    	TextView tv = null;
    	
    	// On phones, if the action bar already shows the confirm-PIN title, the in-layout title
    	// gets the same text; each link is null-checked and the comparison ignores case.
    	if(getTmnApplication().isPhone()
    			&& _activity != null
    			&& _activity.getActionBar() != null
    			&& _activity.getActionBar().getTitle() != null
    			&& _activity.getActionBar().getTitle().toString().equalsIgnoreCase(this.getResources().getString(R.string.confirm_pin))){
    		tv = (TextView)view.findViewById(R.id.passcodeTitle);
    		tv.setText(this.getResources().getString(R.string.confirm_pin));
    	}

    	Button forgotButton = (Button) view.findViewById(R.id.forgot_pin_btn);
    	
    	TextView wrongPIN = (TextView) view.findViewById(R.id.wrongPIN);
    	// The host activity says whether the previous attempt failed, so a relaunched PIN screen
    	// shows the notice from its first frame.
    	if (_activity.isWrongPIN()) { 
    		wrongPIN.setVisibility(View.VISIBLE);
    	} else {
    		wrongPIN.setVisibility(View.GONE);
    	}
    	
    	// Without the host's flag the button keeps its layout visibility and gets no click
    	// handler.
    	if (_activity.hasForgotButton()) {
    		forgotButton.setVisibility(View.VISIBLE);
	    	forgotButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TmnApplication.hideSoftKeyboard(getActivity(), v);
					Intent i = new Intent(_activity, ForgotPINActivity.class);
					_activity.startActivityForResult(i, 0);
					_activity.finish();
				}
	    	});
    	}
    	
    	_pinDigit1 = (EditText) view.findViewById(R.id.pin_input1);
    	_pinDigit2 = (EditText) view.findViewById(R.id.pin_input2);
    	_pinDigit3 = (EditText) view.findViewById(R.id.pin_input3);
    	_pinDigit4 = (EditText) view.findViewById(R.id.pin_input4);
    	
    		//Move to the next field when an input is entered
    		_pinDigit1.setOnKeyListener(this);
			_pinDigit2.setOnKeyListener(this);
			_pinDigit3.setOnKeyListener(this);
			_pinDigit4.setOnKeyListener(this);
			
			_pinDigit1.addTextChangedListener(new TextWatcher(){
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Any text in the first field sends focus to the second; emptying it leaves
					// focus in place, since there is no earlier field.
					if(!s.toString().equals("")){
						_pinDigit2.requestFocus();
					}
				}
				
			});
			_pinDigit2.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Emptying a middle field steps focus back one field and filling it steps
					// forward; deleting the digit in field 3, for example, moves focus to field 2.
					if(s.toString().equals("")){
						_pinDigit1.requestFocus();
					}else{
						_pinDigit3.requestFocus();
					}
				}
				
			});
			_pinDigit3.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(s.toString().equals("")){
						_pinDigit2.requestFocus();
					}else{
						_pinDigit4.requestFocus();
					}
				}
				
			});
			_pinDigit4.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Runs on every change, including when the field is emptied; the length check
					// in finishPINEnter decides whether anything happens.
					finishPINEnter();
				}
				
			});
    	
    	// Focus starts on the first field and the soft keyboard is toggled with a forced show, so
    	// typing can begin at once.
    	_pinDigit1.requestFocus();
    	InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
    	        InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    public void clear(){
    	// Each setText fires the watchers, which move focus around; emptying field 4 also calls
    	// finishPINEnter, which ignores a short PIN. Focus is set back to field 1 only after all
    	// four are cleared.
    	_pinDigit1.setText("");
    	_pinDigit2.setText("");
    	_pinDigit3.setText("");
    	_pinDigit4.setText("");
    	_pinDigit1.requestFocus();
    }

	private void finishPINEnter() {
		String pin = _pinDigit1.getText().toString() +
					 _pinDigit2.getText().toString() +
					 _pinDigit3.getText().toString() +
					 _pinDigit4.getText().toString();
		
		// Only four characters in total count as complete; with "1", "2", "3" and "" the joined
		// "123" has length 3 and nothing is sent.
		if(pin.length() == 4 ){
			TmnApplication.hideSoftKeyboard(_activity, _pinDigit4);
			_activity.onPINEntered(pin);
		}
	}
	
	/**
	 * Shows a single-button error dialog on the host's fragment manager, saying the two PINs do
	 * not match.
	 */
	public void showNotMatchingError(){
		AlertDialogFragment next = new AlertDialogFragment();
		next.setTitle(R.string.error);
		next.setMessage(R.string.pins_do_not_match);
		next.setType(AlertDialogFragment.TYPE_OK);
		next.show(_activity.getFragmentManager(), "ERROR_DIALOG");
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    // Only the key-up of a delete press acts. On field 2, 3 or 4 it empties the field before
	    // it and moves focus there; on field 1 nothing changes.
	    if(event.getAction() == KeyEvent.ACTION_UP)
	        if(keyCode == KeyEvent.KEYCODE_DEL)
	        {	//In the event of a backspace / delete, 
	        	//Move to the previous field (so long as we aren't on the first one)
	        	if (v.equals(_pinDigit2)){
	        		_pinDigit1.setText("");
	        		_pinDigit1.requestFocus();
	        	} else if (v.equals(_pinDigit3)){
	        		_pinDigit2.setText("");
	        		_pinDigit2.requestFocus();
	        	} else if (v.equals(_pinDigit4)){
	        		_pinDigit3.setText("");
	        		_pinDigit3.requestFocus();
	        	}
	        }
	    _pinDigit1.invalidate();
	    _pinDigit2.invalidate();
	    _pinDigit3.invalidate();
	    _pinDigit4.invalidate();
		// Returning false leaves the event unconsumed, so the field still applies the key itself.
		return false;
	}
}
