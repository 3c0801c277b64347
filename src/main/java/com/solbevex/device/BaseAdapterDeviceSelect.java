/*
 * List adapter that shows each WristBand in the given list as a ViewDeviceList row, reusing the
 * recycled row view when the list supplies one. It keeps the caller's list itself, not a copy, so
 * the caller's changes show after notifyDataSetChanged. Every row it creates gets the same
 * Handler.
 */
package com.solbevex.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class BaseAdapterDeviceSelect extends BaseAdapter{
    Context context;
   
    Handler handler;
    ArrayList<WristBand> deviceList = new ArrayList<WristBand>();
  
    public BaseAdapterDeviceSelect(Context context,Handler handler,ArrayList<WristBand> deviceList){
    	
        this.context = context;
        this.handler=handler;
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
    	Log.d("LIST SIZE", deviceList.size()+"");
    	
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
    	
    	Log.d("LIST SIZE", deviceList.size()+"");
        final ViewDeviceList v;
        if (view == null) {
        	v = new ViewDeviceList(context,handler);
        } else {
        	v = (ViewDeviceList) view;
        }
        // Rebinding on every call is needed because a recycled row still shows the device from its
        // previous position.
        v.setDevice(deviceList.get(pos));
        return v;
    }
}
