/*
 * Handles three broadcasts for eco and traveler mode. The confirm-dialog action starts
 * EcoConfirmDialog, but only when the keyguard does not restrict input and the cover state is not
 * 0. The toast action shows the start message, picked by the traveler flag, or the end message.
 * The traveler MODE_OFF action sets a static flag that suppresses the next end toast.
 */
package com.almero.app.skysettings.eco;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.IWindowManager;
import android.widget.Toast;

import com.almero.providers.skysettings.SKYEco;

/* Termination Condition 
 * Traveler mode receiver
 */
public class EcoModeReceiver extends BroadcastReceiver{
    
	private boolean isTravelerMode = false;
	private Context mContext; 
	private IWindowManager mIWM;
    /**
     * Static, so it carries over between broadcasts in the same process even though each delivery
     * may use a new receiver instance.
     */
    private static boolean isAlreadyComplete = false ;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Themed wrapper used both to start the dialog activity and to build the toasts.
		mContext = new ContextThemeWrapper(context, 16974597);

		String action = intent.getAction();
		String message;
		Log.d("EcoModeReceiver", "(+)onReceive() : " + action);
		if(action.equals("android.intent.action.EcoConfirmDialog")){
			boolean runningVT = false;		
			KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			mIWM = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));			
			// hall IC (cover) state; the dialog is not shown when it reports 0
			int coverState = 1;
	    	try {
	    		coverState = mIWM.getHallICState();
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
			}
			Log.d("SSF","coverState : " + coverState);
			
	           	    	
	    	if(!runningVT && !km.inKeyguardRestrictedInputMode() && coverState != 0) {
	    		Intent showDlg = new Intent(context, EcoConfirmDialog.class);
	    		// NEW_TASK is required when starting from a receiver context. SINGLE_TOP reuses a
	    		// dialog already on top, and EXCLUDE_FROM_RECENTS keeps it out of the recents
	    		// list.
	    		showDlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	    							Intent.FLAG_ACTIVITY_SINGLE_TOP |
	    							Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    		mContext.startActivity(showDlg);
	       }  	    	
		}else if(action.equals("android.intent.action.EcoToast")){
			/** termination condition message Toast popup*/
		   	isTravelerMode = SKYEco.getBoolean(context.getContentResolver(),"traveler_mode_enable");
		    
		   // A missing or unknown msg matches neither branch, so no toast is shown.
		   message = intent.getStringExtra("msg");
		   
		   if("start_msg".equalsIgnoreCase(message)){
			   if(isTravelerMode){
				   Toast.makeText(mContext,mContext.getResources().getString(R.string.traveler_start_msg), Toast.LENGTH_SHORT).show();
			   }else{
				   Toast.makeText(mContext,mContext.getResources().getString(R.string.start_msg), Toast.LENGTH_SHORT).show();	
			   }
			   
		   }else if("end_msg".equalsIgnoreCase(message)) {
			   Log.d("EcoModeReceiver","end_msg, isAlreadyComplete : " + isAlreadyComplete);
			  
			 // After traveler MODE_OFF, the next end_msg shows nothing and clears the flag, so a
			 // following end_msg shows the toast again.
			 if (!isAlreadyComplete) {
				 	Toast.makeText(mContext,mContext.getResources().getString(R.string.end_msg), Toast.LENGTH_SHORT).show();
			 }
			  isAlreadyComplete = false; 		  
		   }
	    }
		else if(action.equals("almero.traveler.MODE_OFF")){
			// Marks that traveler mode was declined so the end toast that follows is skipped.
			isAlreadyComplete = true;
		}
		Log.d("EcoModeReceiver","(-)onReceive() : " + action);
		
	}
	

}
