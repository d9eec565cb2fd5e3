/*
 * Android VPN service driven by the action string of each start intent. A start action moves it to
 * the foreground where needed, marks it running and replaces any worker VpnThread. A stop action
 * ends the thread and the service. A missing intent or missing receiver class is handled as a
 * crash. The running flag is mirrored into the shared VpnManager singleton and announced both by a
 * broadcast to the configured receiver class and through an optional status listener. All
 * configuration is read from that singleton, so it must be set before the service starts.
 */
package com.telsarix.vpn.service;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;

import vpn.lib.core.VpnConfig;
import vpn.lib.core.config.VpnNotification;
import vpn.lib.core.config.VpnStatusListener;
import vpn.lib.core.config.VpnManager;
import vpn.lib.core.util.VpnLog;

public class FirewallVpnService extends VpnService {

    private static final String TAG = "FirewallVpnService";
	
    private boolean running = false;    
    private VpnThread vpnThread;
	
	/**
	 * Static count shared across instances, incremented in the constructor and used only in log
	 * output.
	 */
	private static int instanceCount;

	public FirewallVpnService() {
        VpnLog.printf("New VPNService 2 (%d)\n", ++instanceCount);
    }
    
    private void stopForegroundNotification() 
    {
    	stopForeground(true);
    }    
    
    public void stopVpnThread()
    {
    	if ( vpnThread != null )
    	{
    		// Interrupting only asks the worker to end; clearing the reference lets the next start
    		// create a fresh thread.
    		vpnThread.interrupt();
    		
    		vpnThread = null;
    	}
    }
    
    public boolean isRunning() 
    {
        return running;
    }
    

    @Override
    public void onCreate() 
    {
        VpnLog.printf("VPNService(%s) 2 created.\n", instanceCount);
        
        super.onCreate();
    }
    
    @Override
	public void onDestroy() 
    {
	    VpnLog.printf("VPNService(%s) destroyed.\n", instanceCount);
	    
	    if ( vpnThread != null )
	    {
	    	vpnThread.interrupt();
	    }

	    // Broadcasts the stopped status and notifies the listener before the service is torn down.
	    setRunning(false);
	    
        super.onDestroy();
	}
    
	@Override
	public void onRevoke() 
	{
		// Runs when the system revokes VPN permission; only the worker is stopped, and the running
		// flag keeps its value.
		super.onRevoke();

		stopVpnThread();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        VpnConfig config = VpnManager.Holder.getInstance().getConfig();
    	String action = "";
        
    	// 수신 클래스가 없으면 비정상 종료로 처리
    	if ( intent == null || config.getReceiverClass() == null )
    	{
    		action = "com.telsarix.vpn.action.Crashed";
    	}
    	else
    	{
    		action = intent.getAction();
    	}

        if ("com.telsarix.vpn.action.Start".equals(action))
        {
        	if ( config.getNotificationProvider() != null )
        	{
    	        // Foreground promotion happens only on Android O and later, where a service
    	        // started in the foreground must call startForeground promptly.
    	        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) 
    	        {
    	        	VpnNotification notification = config.getNotificationProvider().getNotification();
                    startForeground(notification.getId(), notification.build( this ));
    	        }        		
        	}
        	
            // The receiver class is non-null on this path, so this broadcasts STATUS_RUNNING
            // instead of taking the crash branch.
            setRunning(true);
            
            // Any earlier worker is interrupted first, so repeated start intents keep a single
            // thread reference.
            stopVpnThread();
            
            vpnThread = new VpnThread(this, config);
            
            vpnThread.start();
        } 
        else if ("com.telsarix.vpn.action.Stop".equals(action))
        {
        	stopVpnThread();
        	stopForeground(true);
            stopSelf();
        } 
        else if ("com.telsarix.vpn.action.Crashed".equals(action))
        {
        	stopVpnThread();
        	// The crash path stops the worker but neither stops the service nor changes the
        	// running flag.
        	stopForegroundNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }
    
    private static void stopVpnService(Context context)
    {
    	context.stopService(new Intent(context, FirewallVpnService.class));
    }
    
    public void setRunning(boolean running) 
    {
        this.running = running;

        // The shared manager is updated before any broadcast, so anything reading it sees the new
        // value.
        VpnManager.Holder.getInstance().setRunning(this.running);

        Class target = VpnManager.Holder.getInstance().getConfig().getReceiverClass();
        
        VpnStatusListener returnObject = VpnManager.Holder.getInstance().getConfig().getStatusListener();

        if ( target != null ) 
        {
            Intent intent = new Intent(this, target);
            
        	if ( running ) 
        	{
        		intent.setAction("STATUS_RUNNING");
        	}
        	else
        	{
        		intent.setAction("STATUS_STOPPED");
        	}

        	VpnLog.print("VPN SEND BROADCAST : " + intent.getAction());
        	
            sendBroadcast(intent);
        }
        else
        {
        	
        	// Without a receiver class, the service stops itself and sends the crash action only
        	// to its own package.
        	Intent intent = new Intent();
        	intent.setAction("com.telsarix.vpn.action.Crashed");
        	intent.setPackage(getPackageName());
        	
        	VpnLog.print("VPN SEND BROADCAST : " + intent.getAction());
        	
        	stopVpnThread();
        	stopSelf();

        	sendBroadcast(intent);
        }
        
        if ( returnObject != null )
        {
        	// The listener hears every change, whether or not a receiver class is configured.
        	returnObject.onStatusChanged( this.running );
        }
    }
}
