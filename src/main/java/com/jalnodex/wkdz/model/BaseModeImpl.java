/*
 * Base for the request models. Each instance owns one ExHttpBuilder and a busy flag, and it
 * ignores new calls while a request is still outstanding. A call sets the parameters and both
 * Volley callbacks on the shared builder, then starts the request. Each callback forwards to the
 * caller's IRespListener and clears the flag. Subclasses build an ExPostParameterBuilder and pass
 * it to deliver or upload.
 */
package com.jalnodex.wkdz.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnodex.wkdz.http.ExHttpBuilder;
import com.jalnodex.wkdz.http.ExPostParameterBuilder;

import java.io.File;

public class BaseModeImpl<T> {
	protected ExHttpBuilder<T> http = new ExHttpBuilder<T>();
	/**
	 * Set once a request has been started and cleared by its success or error callback; while it
	 * is set, deliver and upload return at once without calling the listener.
	 */
	private boolean bRunning = false;    // 正在执行状态

	protected void deliver(String url, final IRespListener<T> listener){
	}

	protected void deliver(ExPostParameterBuilder parameter, final IRespListener<T> listener){
        if (bRunning) return;
        try {
			if(parameter!= null){
				http.setParameter(parameter);
				// The callbacks are replaced on every call, so a reply reaches the listener of the
				// call that last set them.
				http.setErrorListener(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
                        listener.onFailure(err.getMessage(), err);
                        bRunning = false;
					}
				});
				http.setResponseListener(new Response.Listener<T>() {
					@Override
					public void onResponse(T resp) {
                        listener.onSuccess(resp);
                        bRunning = false;
					}
				});
				http.deliver();
                // The flag is raised only after http.deliver returns without throwing. A null
                // parameter sends nothing and leaves the listener uncalled.
                bRunning = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    protected void upload(ExPostParameterBuilder parameter, String key, File file, final IRespListener<T> listener){
        if (bRunning) return;
		try {
			if(parameter!= null){
				http.setParameter(parameter);
				http.setErrorListener(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
                        listener.onFailure(err.getMessage(), err);
                        bRunning = false;
					}
				});
				http.setResponseListener(new Response.Listener<T>() {
					@Override
					public void onResponse(T resp) {
                        listener.onSuccess(resp);
                        bRunning = false;
					}
				});
                // Same callback wiring as deliver, but the request also carries the file under the
                // given key.
                http.upload(key, file);
                bRunning = true;
			}
		}catch (Exception e){
			e.printStackTrace();
            // A throw while setting up or starting the upload clears the flag, so the next call
            // can run, and is reported to the listener as a failure.
            bRunning = false;
            listener.onFailure(e.getMessage(), e);
		}
	}
}
