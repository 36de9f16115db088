/*
 * Downloads one URL to a file in the app's configured file directory on a background thread,
 * showing percent progress on an optional ProgressBar and reporting the outcome to an optional
 * listener. onPreExecute prepares the bar and fixes the destination directory, doInBackground
 * streams the response to disk in 1 KB chunks and sets isFinished, and onPostExecute reads that
 * flag on the UI thread to call either the finished or the failed callback. The URL and file name
 * come from the constructor; arguments passed to execute are not read.
 */
package galnenix.com.smk.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import galnenix.com.smk.shared.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends AsyncTask<String, Integer, String> {
	
	public int progress;
	public String urlString;
	public String destinationFileName;
	public String destinationPath;
	
	private Activity activity;
	private FileDownloaderListener fileDownloaderListener;
	/**
	 * Set to true only by doInBackground after the whole body is written; onPostExecute uses it to
	 * pick the callback, because doInBackground always returns null.
	 */
	private boolean isFinished;
	
	private ProgressBar progressBar;
	
	public interface FileDownloaderListener {
		public void fileDownloaderDidFinished(String path, String filename);
		public void fileDownloaderDidFailed(String errorMessage);
	}
	
	public FileDownloader(Activity activity, String urlString, String destinationFileName, ProgressBar progressBar, FileDownloaderListener fileDownloaderListener) {
		this.activity = activity;
		this.urlString = urlString;
		this.destinationFileName = destinationFileName;
		this.progressBar = progressBar;
		this.fileDownloaderListener = fileDownloaderListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(this.progressBar!=null) {
			this.progressBar.setVisibility(View.VISIBLE);
			this.progressBar.setMax(100);
		}
		
		this.progress = 0;
		this.isFinished = false;
		// Resolved here, before doInBackground runs, because doInBackground builds the target
		// directory from this field.
		this.destinationPath = Config.APP_FILE_DIRECTORY;
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		File dir = new File(this.destinationPath);
		
		if(!dir.exists()){
			dir.mkdirs();
		}
		
    	int count = 0;
    	InputStream input = null;
    	OutputStream output = null;
    	
        try {
        	
            URL url = new URL(this.urlString);
            File destinationFile = new File(dir, this.destinationFileName);
            URLConnection connection = url.openConnection();
            
            // On API levels above 13 the request asks the server to close the connection after the
            // response instead of keeping it alive.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) { 
            	connection.setRequestProperty("Connection", "close"); 
            }
            
            int lenghtOfFile = connection.getContentLength();

            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(destinationFile);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
            	
                total += count;

                // Percent of the reported content length received so far, e.g. 512 of 2048 bytes
                // gives (512*100)/2048 = 25; total is a long, so total*100 stays in range for
                // large files.
                this.progress = (int)((total * 100) / lenghtOfFile);
                this.publishProgress(this.progress);
                
                output.write(data, 0, count);
                
            }

            output.flush();
            
            this.isFinished = true;
            
        } catch (IOException e) {
            e.printStackTrace();
            this.isFinished = false;
            
        } finally {
        	
            try {
            	
				if (input != null) {
					input.close();
				}
				
				if (output != null) {
					output.close();
				}
				
			} catch (Exception e2) {
			}
        }
        
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A caught IOException leaves this false, so the failed callback gets a message containing
		// the URL; with no listener neither outcome is reported.
		if(this.isFinished){
			if(this.fileDownloaderListener!=null) {
				this.fileDownloaderListener.fileDownloaderDidFinished(this.destinationPath, this.destinationFileName);
			}
		} else {
			if(this.fileDownloaderListener!=null) {
				this.fileDownloaderListener.fileDownloaderDidFailed("Failed to download !! ( " + this.urlString + " )");
			}
		}
	}
	
	@Override
	protected synchronized void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		
		if(this.progressBar!=null) {
			// progress[0] is the percent published from doInBackground, matching the max of 100
			// set in onPreExecute.
			this.progressBar.setProgress(progress[0]);
			this.progressBar.refreshDrawableState();
		}
	}

}
