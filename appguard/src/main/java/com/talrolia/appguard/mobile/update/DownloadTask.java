package com.talrolia.appguard.mobile.update;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new APK binary file asynchronously.
 */
class DownloadTask extends AsyncTask<Void, Long, Boolean> {
	/**
	 * Container step.
	 */
	final DownloadStep step;
	
	/**
	 * Creates a new task.
	 * 
	 * @param step Parent step.
	 */
	DownloadTask(DownloadStep step) {
		this.step = step;
	}
	
	/**
	 * Task execution in a background thread.
	 * 
	 * @param params Ignored.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(step.info.url);
		HttpResponse response;
		
		try {
			// Start download
			response = client.execute(request);
			StatusLine status = response.getStatusLine();
			if (status == null || status.getStatusCode() != HttpStatus.SC_OK)
				return false;
			
			HttpEntity entity = response.getEntity();
			
			// Prepare output stream
			long lengthBytes = entity.getContentLength();
			ProgressFileOutputStream outputStream = new ProgressFileOutputStream(
					DownloadTask.this, step.apkFile, lengthBytes);
			
			// Download file
			try {
				entity.writeTo(outputStream);
			}
			finally {
				outputStream.close();
			}
		}
		catch (ClientProtocolException e) { return false; }
		catch (IOException e) { return false; }
		
		return true;
	}

	/**
	 * Task completion in the UI thread.
	 * 
	 * @param result Task result.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		step.session.onStepFinished(result);
	}
	
	@Override
	protected void onCancelled() {
		step.session.onStepFinished(Boolean.valueOf(false));
	}
	
	/**
	 * Update progress indicator from background thread.
	 * 
	 * @param values Progress values.
	 */
	@Override
	protected void onProgressUpdate(Long... values) {
		step.session.showMessage((int)(values[0] / 1000L),
				(int)(values[1] / 1000L), "kB");
	}
	
	/**
	 * Publishes download progress on behalf of the output stream.
	 * 
	 * @param values Bytes written and total bytes.
	 */
	void reportProgress(Long... values) {
		publishProgress(values);
	}
}
