/*
 * Opens a document off the UI thread and reports the outcome through a ConversionListener.
 * handleRequest sends a request to cancelConversion when the data bundle's "action" equals
 * "cancel" in any case, and to startConversion otherwise. startConversion creates one
 * NativeReaderImpl and takes a reference on it. It then starts a worker thread that applies the
 * extra bundles, opens the workbook and stores the DocError in result. The cancelled flag and
 * result are shared between callers and the worker, and every listener call is made while holding
 * the handler's lock. release closes the reader and drops the reference.
 */
package com.IxraNia;

import app.document.util.DocError;
import app.document.log.Log2;

import android.os.Bundle;
import android.view.View;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ConversionHandler {
	private static final String TAG = "XLSConvertHandler";
	private Thread conversionThread = null;
	NativeReaderImpl reader = null;
	ReaderHost host = null;
	ConversionListener listener = null;
	/**
	 * Set by cancelConversion and cleared by startConversion; the worker reads it to decide
	 * whether it still reports its own result.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * ERROR_UNKNOWN marks that no run has finished yet; the worker replaces it with the workbook's
	 * DocError.
	 */
	private AtomicReference result = new AtomicReference(DocError.ERROR_UNKNOWN);

	public interface ConversionListener {
		public void onConversionDone(DocError error, ReaderBaseImplementor reader, View view);
	}

	public ConversionHandler(ReaderHost host,ConversionListener listener) {
		this.host = host;
		this.listener = listener;
	}

	public void handleRequest(Bundle data, Vector<Bundle> extras) {
		// Defaults to starting, so null data or an action other than "cancel" both start a
		// conversion.
		boolean start = true;

		if (data != null && (data instanceof Bundle)) {
			String group = data.getString("action");
			if (group != null && group.equalsIgnoreCase("cancel")) {
				start = false;
			}
		}

		if(!start) {
			cancelConversion();
		}else {
			startConversion(extras);
		}
	}
	
	public void release(){
		if(reader!=null) {
			reader.closeDocument();
			reader.releaseReference();
			reader = null;
		}

		conversionThread = null;
	}

	public void cancelConversion(){
		Log2.debug(TAG, "cancelConversion ...");
		
		cancelled.set(true);
		synchronized(this){
			DocError ret;
			// A cancel that arrives before the worker has stored a result reports
			// ERROR_CODE_90001; after that, it reports the stored outcome instead.
			if(result.get() == DocError.ERROR_UNKNOWN) {
				ret = DocError.ERROR_CODE_90001;
			}else{
				ret = (DocError) result.get();
			}
			listener.onConversionDone(ret,reader,reader!=null ? reader.mainView : null);
			Log2.debug(TAG, "cancelConversion call onFinished ..."
					+ "ret:" + ret
					+ " " + (reader == null || reader.mainView == null));
		}
	}

	public void startConversion(final Vector<Bundle> newActions) {
		Log2.debug(TAG, "startConversion ...");

		// When an earlier run already stored a result, the listener gets that result right away,
		// before any new work begins.
		if(result.get() != DocError.ERROR_UNKNOWN){
			synchronized(this){
				listener.onConversionDone((DocError) result.get(),reader,reader!=null ? reader.mainView : null);
				Log2.debug(TAG, "cancelConversion call onFinished ..."
						+ "ret:" + (DocError) result.get()
						+ " " + (reader == null || reader.mainView == null));
			}
		}
		cancelled.set(false);

		if(reader == null){
			reader = new NativeReaderImpl(host);
			reader.addReference();
			reader.buildViews();
		}

		// The worker is created only while no thread is recorded; release clears the field.
		if(conversionThread == null){
			conversionThread = new Thread(new Runnable(){
				public void run(){
					// Starts as ERROR_CODE_100000, so an exception thrown before openWorkbook
					// returns is reported with that code.
					DocError ret = DocError.ERROR_CODE_100000;
					try {
						Log2.debug(TAG, "Conversion thread running ...");
						reader.closeDocument();
						if(newActions!=null){
							for(Bundle act : newActions)
								reader.dispatchAction(58, act, null);
						}
						ret = reader.openWorkbook();
						Log2.debug(TAG, "Convert ret:" + result);
					}catch(Exception ex){
						ex.printStackTrace();
						host.reportException(DocError.ERROR_CODE_100000,"XLSConvertHandler catch exception",ex);
					}finally{
						synchronized(ConversionHandler.this){
							result.set(ret);
							// When cancelConversion has already answered the listener, the worker
							// stores its result but does not report it a second time.
							if(!cancelled.get()) {
								listener.onConversionDone((DocError) result.get(),reader,reader!=null ? reader.mainView : null);
								Log2.debug(TAG, "startConversion call onFinished ...");
							}
						}
					}
					Log2.debug(TAG, "Conversion thread finished!");
				}
			},"ConversionThread");
			conversionThread.start();
			Log2.debug(TAG, "startConversion thread started!!!");
		}
	}
}
