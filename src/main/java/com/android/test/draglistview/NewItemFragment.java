/*
 * Collects a name, a state and a remark in three fields and hands each finished entry to the host
 * activity through OnNewItemAddedListener. Text watchers move focus forward: a third character or
 * a line break in the name moves to state, one character or a line break in state moves to remark,
 * and Enter in remark submits. A name longer than five characters is split on spaces into several
 * entries sharing the current state and remark. After submitting, all fields are cleared and focus
 * returns to the name.
 */
package com.android.test.draglistview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

public class NewItemFragment extends Fragment {
		private OnNewItemAddedListener onNewItemAddedListener;
		   EditText bnEditText;
		   EditText cnEditText;
		   EditText dnEditText;
		   private String choi_spli_mod;
		   private ActionBar actionBar;
		   private String bigString;
		   private static Context context;

		   @Override
		   public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		   
		   View view = inflater.inflate(R.layout.new_item_fragment, container, false);
		   bnEditText = (EditText) view.findViewById(R.id.bn);
		   cnEditText = (EditText) view.findViewById(R.id.cn);
		   dnEditText = (EditText) view.findViewById(R.id.dn);
		   bnEditText.addTextChangedListener(new JumpbTextWatcher());
		   cnEditText.addTextChangedListener(new JumpcTextWatcher());
		   //实现软键盘的点击事件
		   dnEditText.setOnKeyListener(new View.OnKeyListener() {
		    
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		     // Only a key-down of Enter or DPAD center with a non-empty name submits; anything
		     // else returns false so the key is handled normally.
		     if( (event.getAction() == KeyEvent.ACTION_DOWN) &&
		       ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER) ))  
		     {        
		    	
		             	if(bnEditText.getText().toString().length()>=1){
		         		String newname = bnEditText.getText().toString();
		         		//两个字符的名称在中间补两个空格
		         		if(newname.length() == 2){
		         			// For example "ab" becomes "a  b".
		         			newname = newname.substring(0,1)+"  "+newname.substring(1);
		         		}
		         	String newstate = cnEditText.getText().toString();
		         	String newremark = dnEditText.getText().toString();
		         	// The listener was set in onAttach, which runs before this view exists.
		         	onNewItemAddedListener.onNewItemAdded(newname, newstate,newremark);
		         	// Clearing fires both watchers with empty text, which neither acts on.
		         	bnEditText.setText("");
		         	cnEditText.setText("");
		         	dnEditText.setText("");
		         	bnEditText.requestFocus();
		        return true;
		             	}
		     }
		     return false;      
		    }
		   });
		   return view;
		  }

		  @Override
		  public void onAttach(Activity activity) {
		   super.onAttach(activity);
		   try {
		    // The host activity must implement the listener, or attaching fails with a
		    // ClassCastException naming it.
		    onNewItemAddedListener = (OnNewItemAddedListener) activity;
		   } catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString()
		      + " must implement OnNewItemAddedListener");
		   }
		  }

		  private class JumpbTextWatcher implements TextWatcher {
			  
			  public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
			  
			  }

			 @Override 
			  public void onTextChanged(CharSequence s, int start, int before,
			   int count) {
			  
			 }

			 @Override 
			  public void afterTextChanged(Editable s) {
			   if(s.length() >= 1 ){
			    // At exactly three characters focus jumps to state, so a three-character name
			    // needs no Enter.
			    if(s.length() == 3){ 
			     cnEditText.requestFocus(); 
			    }
			    String str = s.toString();
			    int len  = s.length();
			   // More than 5 characters is treated as a space-separated list, line breaks dropped,
			   // and the line-break branch below is skipped. Clearing the field
			   // inside that call re-enters this watcher with length 0, which the outer check
			   // skips.
			   if(len>5){
			    try { 
				testSplitString(str.replace("\r", "").replace("\n", "")); 
			   } catch (Exception e) { 
			    e.printStackTrace(); 
			   } 
			  }
			    else if((str.indexOf("\r") >= 0) || (str.indexOf("\n") >=0)){
			   	  // setText re-enters this watcher with the stripped text, which has no line
			   	  // break, so this branch runs once; for example "ab\n" becomes "ab" and focus
			   	  // moves to state with the cursor at its end.
			   	  bnEditText.setText(str.replace("\r", "").replace("\n", "")); 
			   	  cnEditText.requestFocus(); 
			   	  cnEditText.setSelection(cnEditText.getText().length());
			     }
			   }
			  }
			 }
		  private class JumpcTextWatcher implements TextWatcher {			  
			  public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
			  
			  }
			  @Override 
			  public void onTextChanged(CharSequence s, int start, int before,
			   int count) {
			 }

			 @Override 
			 public void afterTextChanged(Editable s) {
			   // Reaching exactly one character, by typing or by deleting, moves focus to remark.
			   if(s.length() == 1){
			    dnEditText.requestFocus();
			   } 
			   String str = s.toString();
			   if((str.indexOf("\r") >= 0) || (str.indexOf("\n") >=0))
			   {
			    // setText re-enters with the stripped text; if one character remains, the first
			    // check moves focus to remark again.
			    cnEditText.setText(str.replace("\r", "").replace("\n", ""));
			    dnEditText.requestFocus();
			    dnEditText.setSelection(dnEditText.getText().length()); 
			   }
			  }
			 }
		  
		  /**
		   * 
		   * @param longstr 长字符窜
		   * @throws Exception
		   */
		  public void testSplitString(String longstr) throws Exception{ 
			  //长字符窜以一个空格分割
			   String[] str = longstr.split(" ");
			   for(String newname : str){    
				//两个字符的名称在中间补两个空格
				if(newname.length() == 2){
					newname = newname.substring(0,1)+"  "+newname.substring(1);
				}
			  	// State and remark do not change inside the loop, so every entry gets the same
			  	// values.
			  	String newstate = cnEditText.getText().toString();
			  	String newremark = dnEditText.getText().toString();
			  	onNewItemAddedListener.onNewItemAdded(newname, newstate,newremark);
			   }
				bnEditText.setText("");
			  	cnEditText.setText("");
			  	dnEditText.setText("");
			  	bnEditText.requestFocus();
			 }

		  public  interface OnNewItemAddedListener {
		    public void onNewItemAdded(String newname, String newstate,String newremark);
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) ;
		  }
}
