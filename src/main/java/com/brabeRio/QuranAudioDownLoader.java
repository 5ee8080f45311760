/*
 * Downloads recitation audio for a range of surahs in the background. For each surah it fetches a
 * zip archive into a folder under the stored storage root, unzips it there, then removes the
 * archive. Progress and captions go from the worker thread through publishProgress to
 * onProgressUpdate, which writes them into mProgressDialog. That dialog is also the stop switch,
 * since the download loops run only while it is showing. ParentActivity, mProgressDialog and any
 * listeners must be set before execute, MainSettingsActivity must be initialized, and errors are
 * reported once through OnError or OnSuccess in onPostExecute.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.EvveVik.Common.CommonFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class QuranAudioDownLoader extends AsyncTask<String, String, String> {

	/**
	 * Completed is set in onPostExecute. ErrorOccured stays true once any surah fails, so a run
	 * with one failure reports through OnError even if other surahs finished.
	 */
	boolean Completed=false;
	boolean ErrorOccured=false;
	String  ErrorMessage="";
    public	Activity ParentActivity;
    public	ProgressDialog mProgressDialog;
    
	/**
	 * Filled by the first surah's lookup and reused for every later surah of this task while it
	 * stays non-empty.
	 */
	protected String BaseLink="";
	
    public OnEventListener OnSuccess;
    public OnEventListener OnError;
	
	/**
	 * Deletes children before the directory itself, since delete does not remove a non-empty
	 * directory.
	 */
	void DeleteRecursive(File fileOrDirectory) {  
		
	    if (fileOrDirectory.isDirectory())  
	        for (File child : fileOrDirectory.listFiles())  
	            DeleteRecursive(child);
	  
	    fileOrDirectory.delete();  
	  }  

	/**
	 * Creates only the last path level and returns true only when it made the folder now.
	 */
	public boolean CreateFolder(String Folder)
	{
		File F=new File(Folder);
    	if(!F.exists())
    		return F.mkdir();

    	return false; //folder already existed
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
        // mProgressDialog must be the dialog shown here, because every download loop runs only
        // while it is showing.
        ParentActivity.showDialog(QuranExplorerActivity.DIALOG_DOWNLOAD_PROGRESS);
	}

	//Args[1] to Args[3] and the surah form the subfolder path under the storage directory
	//Args[3] is also the recitation folder on the server
	//Args[4] is the first surah to download, Args[5] the surah to stop before
	
	@Override
	protected String doInBackground(String... Args) {
		

		try
		{
			// Checked first, so with no connection nothing is created on storage; only the error
			// is set.
			if(!CommonFunctions.IsInternetConnectionActive(ParentActivity))
			{
				ErrorMessage="No internet connection";
				ErrorOccured=true;
				return null;
			}
			
			
			int StartSurah = Integer.parseInt( Args[4] );
			int EndSurah = Integer.parseInt( Args[5] );
			
            this.publishProgress("0");
			
			this.publishProgress("SetCaption","Downloading Surah " + StartSurah);
        	String CurSubFolder="";
			// EndSurah is exclusive: Args[4]="1" and Args[5]="3" fetch surahs 1 and 2.
			for (int Surah=StartSurah;Surah<EndSurah;Surah++)
			{
				CurSubFolder="";
				// Builds the folder one level at a time and creates each missing level. With
				// Args[1] to Args[3] equal to a, b and R and surah 7, the path becomes /a/b/R/7
				// under the storage root.
				for (int i=1; i<5;i++)
				{
					if(i==4)
						CurSubFolder+="/" + Surah ;
					else
						CurSubFolder+="/" + Args[i];
				    
					File Obj=new File(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue(),CurSubFolder);
					if(!Obj.exists())
					{
				    	if(!Obj.mkdirs())
				    	{
					    	ErrorMessage="[Error] Creating folder in SD drive";
					    	ErrorOccured=true;
					    	return null;
				    	}
					}
				}
								
			try  { 
				        // The download is written as NNN.dat and renamed to NNN.zip only after it
				        // finishes, so an interrupted transfer never leaves a file with the zip
				        // name; surah 7 gives 007.dat.
				        String OutFileName=  MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() +CurSubFolder + String.format("/%03d.dat",Surah);
				                
				        // Only the first surah of the task asks the server for the base address;
				        // later surahs reuse BaseLink.
				        if(BaseLink.trim().length()<=0)
				        {
				        	String BaseLinkUrl="http://audio-config.example/Android/AudioFilesBaseURL.php";
				            URL url = new URL(BaseLinkUrl); 
				            URLConnection connection= url.openConnection();
				            connection.setDoInput(true);
				            connection.connect();
				            
					        InputStream input = new BufferedInputStream(url.openStream()); 
				            byte Data[]=new byte[1024];
				            BaseLink="";
				            
				            
					        while(input.read(Data)!=-1)
				            		BaseLink+=new String(Data).trim();
				            
					        input.close();
				            
				        }
				        
				        // Falls back to the fixed base when the lookup returned nothing.
				        if(BaseLink.trim().length()<=0)
				        	BaseLink="http://www.everyayah.com/data";
				        	
				        // With base B, recitation R and surah 7 this gives B/R/zips/007.zip.
				        String Link=String.format("%s/%s/zips/%03d.zip",BaseLink, Args[3],Surah);
			            
				        if(!DownloadFile(OutFileName,Surah,Link))
				        {
				        	ErrorOccured=true;
				        	// A download closed by the user stops here, not with the next surah.
				        	if(!mProgressDialog.isShowing())
				        		break;
				        	continue;
				        }

				        String ZipFileName=  MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + CurSubFolder + String.format("/%03d.zip",Surah);

				        String UpZipFileDir=  MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + CurSubFolder + "/";
				    
			            File F= new File(OutFileName);
			            F.renameTo(new File(ZipFileName));

			            String Title="Downloading Surah " + Surah + " : complete, unzip in progress";
						this.publishProgress("SetCaption",Title);

				        // Unzips into the surah folder, then removes the archive and any
				        // 000_license.html in that folder.
				        this.unzip(ZipFileName,UpZipFileDir,Surah);

				        File obj=new File(ZipFileName);
				        if(obj.exists())
				        	obj.delete();

				        obj=new File(UpZipFileDir+ "000_license.html");
				        if(obj.exists())
				        	obj.delete();
				        
						// Whatever surahs are fetched, ensures the recitation folder and its
						// subfolder 1 exist. It also downloads 001001.mp3 and 001000.mp3 there if
						// missing. Their results are ignored, so a failure here does not mark the
						// surah as failed.
						File Obj=new File(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue(),"/eIslamExplorer/Quran/" + Args[3] + "/1");
						if(!Obj.exists())
						{
					    	if(!Obj.mkdirs())
					    	{
						    	ErrorMessage="[Error] Creating folder in SD drive";
						    	ErrorOccured=true;
						    	return null;
					    	}
						}

						File obj2=new File(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue(),"/eIslamExplorer/Quran/" + Args[3] + "/001001.mp3");
						if(!obj2.exists())
						{
					        Link=String.format("http://www.everyayah.com/data/%s/001001.mp3",Args[3]);
					        DownloadFile(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + "/eIslamExplorer/Quran/" + Args[3] + "/001001.mp3",1,Link);
						}

						obj2=new File(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue(),"/eIslamExplorer/Quran/" + Args[3] + "/001000.mp3");
						if(!obj2.exists())
						{
					        Link=String.format("http://www.everyayah.com/data/%s/001000.mp3",Args[3]);
					        DownloadFile(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + "/eIslamExplorer/Quran/" + Args[3] + "/001000.mp3",1,Link);
						}
				}
				catch  ( Exception e )   { 
				        // A failure in one surah is recorded and the loop moves on to the next
				        // surah.
				        ErrorMessage= e.toString();
				        Log.e("QuranAudioDownLoader", e.getMessage());
			            ErrorOccured=true;
				}
			}
				        
			
			
		}
		catch(Exception Ex)
		{
			// Catches failures outside the per-surah block, such as a non-numeric or absent
			// Args[4] or Args[5].
			ErrorMessage=Ex.toString();
			Log.e("QuranAudioDownLoader", Ex.getMessage());
			ErrorOccured=true;			
		}
		return null;
	}

    /**
     * Returns true only when the whole body was saved while the dialog stayed open. Any existing
     * file at OutFileName is deleted first. On IOException the message is kept in ErrorMessage and
     * false is returned.
     */
    protected boolean DownloadFile(String OutFileName,int Surah, String Link)
	{
        try {
        	File obj=new File(OutFileName);
        	if(obj.exists())
        		obj.delete();
        	
            String Title="Downloading Surah " + Surah;
			this.publishProgress("SetCaption",Title);
            this.publishProgress("0");

            URL url = new URL(Link); 
            URLConnection connection= url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            
            // this will be useful so that you can show a typical 0-100% progress bar
            int  lengthOfFile = connection.getContentLength(); 
            // Up to four reads of the reported length; when the server sends none it stays 0 or
            // -1, and then no percentage is published.
            if(lengthOfFile<=0)
            {
            	lengthOfFile = connection.getContentLength(); 
            }
            if(lengthOfFile<=0)
            {
            	lengthOfFile = connection.getContentLength(); 
            }
            if(lengthOfFile<=0)
            {
            	lengthOfFile = connection.getContentLength(); 
            }

            Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile); 
            
             // Sizes are shown as bytes divided by 1000, so 1500 bytes appear as 1.5 KB.
             Title="Downloading Surah " + Surah + " :  (" + lengthOfFile/1000.0 +" KB)";
			this.publishProgress("SetCaption",Title);
            this.publishProgress("0");

	        // download the file 
	        InputStream input = new BufferedInputStream(url.openStream()); 
	        OutputStream output = new FileOutputStream(OutFileName); 
	 
	        byte data[] = new byte[1024]; 
	        long total = 0; int count; 
	 
	        // stops early when the user closes the progress dialog
	        do { 
	        	count = input.read(data);
	        	if(count == -1)
	        		break;

	        	// The percentage is total*100/length: 512000 of 1024000 bytes gives 50. Because
	        	// total is a long, the product does not overflow for large files.
	        	total +=  count;

	            // publishing the progress....
	            if(lengthOfFile>0)
	            	this.publishProgress("" + (int)((total*100)/lengthOfFile)); 

	            Title="Downloading Surah " + Surah + " : (" + total/1000.0 +"/" + lengthOfFile/1000.0 +" KB)";
				this.publishProgress("SetCaption",Title);

	            
	            output.write(data, 0, count); 
	            
	        } while(mProgressDialog.isShowing());
 
	        // Streams are closed before the cancel check so the partial file can then be deleted.
	        output.flush(); output.close();	input.close();

	        // A dismissed dialog means the user stopped. The partial file is removed and false is
	        // returned, which doInBackground treats as the signal to stop all remaining surahs.
	        if(!mProgressDialog.isShowing())
	        {
    	        File File= new File(OutFileName);
    	        File.delete();
            	ErrorMessage="Canceled by user";
    			return false; 
	        }

	        return true;
        }
        catch(IOException e)
        {
        	ErrorMessage=e.toString();
        	return false;

        }
        
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		
	    Log.d("ANDRO_ASYNC",progress[0]);
	    
	    // Progress comes in two shapes: ("SetCaption", text) sets the dialog message, and a single
	    // number string sets the percentage.
	    if(progress[0]=="SetCaption")
	    	mProgressDialog.setMessage((progress[1]));
	    else
	    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}
	
	@Override
	protected void onPostExecute(String unused) { 
		
        // Dismisses only if still showing; a dialog the user already closed is left as is.
        if (mProgressDialog.isShowing())  ParentActivity.dismissDialog(QuranExplorerActivity.DIALOG_DOWNLOAD_PROGRESS);
        
		Completed=true;
		if(ErrorOccured)
		{
			if(this.OnError!=null)
			{
				// An empty message is replaced by a generic one before OnError is called; with no
				// listener set, nothing is reported.
				if (ErrorMessage.trim().length()<=0)
					ErrorMessage="Unknown error occured while downloading file";
				
				this.OnError.OnEvent(ErrorMessage);
			}
		}
		else
		{
			if(this.OnSuccess!=null)
			{
				this.OnSuccess.OnEvent("");
			}
		}
		
		
	} 
	
	
	 /**
	    * Unzip a zip file.  Will overwrite existing files.
	    *
	    * @param _zipFile Full path of the zip file you'd like to unzip.
	    * @param _location Full path of the directory you'd like to unzip to, ending with a separator.
	    * @param Surah Surah number shown in the progress caption.
	   */
	    public void unzip(String _zipFile, String _location,int Surah) {
	        try  {
	            FileInputStream fin = new FileInputStream(_zipFile);
	            ZipInputStream zin = new ZipInputStream(fin);
	            ZipEntry ze = null;
	            // Each file entry is streamed through this 1 MB buffer and written over any
	            // existing file.
	            byte[] data = new byte[1024*1024];
	            while ((ze = zin.getNextEntry()) != null) {
	                Log.v("Decompress", "Unzipping " + ze.getName());

	                // Entries whose resolved path falls outside _location are skipped rather than
	                // written.
	                File target = _entryFile(_location, ze.getName());
	                if(target == null) {
	                    Log.w("Decompress", "Skipping entry outside target directory: " + ze.getName());
	                    continue;
	                }

	                if(ze.isDirectory()) {
	                    _dirChecker(_location, ze.getName());
	                } 
	                else 
	                {

			            String Title="Downloading Surah " + Surah + " : complete, unzip in progress (" + ze.getName() + ")";
						this.publishProgress("SetCaption",Title);

	                    FileOutputStream fout = new FileOutputStream(target);
	                    int count;
	                    while ((count = zin.read(data)) != -1 )
	                    {
	                    	fout.write(data, 0, count);             
	                    }
	                    
	                    zin.closeEntry();
	                    fout.close();
	                }
	               

	            }
	            zin.close();

	        } catch(Exception e) {
	            Log.e("Decompress", "unzip", e);
	            // Reported like a failed download, so the surah is not taken as downloaded.
	            ErrorMessage=e.toString();
	            ErrorOccured=true;
	        }
	    }

	    private File _entryFile(String _location, String name) throws IOException {
	    	// Compares canonical paths, so .. segments and links are resolved first. With
	    	// _location /s/a/, an entry ../b resolves to /s/b, which does not start with /s/a/, so
	    	// null is returned.
	    	String base = new File(_location).getCanonicalPath();
	    	File f = new File(_location + name).getCanonicalFile();
	    	String path = f.getPath();
	    	if(!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
	    		return null;
	    	}
	    	return f;
	    }

	    private void _dirChecker(String _location, String dir) {
	    	// Creates the whole directory path of a directory entry unless it already exists.
	    	File f = new File(_location + dir);

	    	if(!f.isDirectory()) {
	    		f.mkdirs();
	    	}
	    }

	/**
	 * Callback for the end of a run: OnError receives the error message, and OnSuccess an empty
	 * string.
	 */
	public interface OnEventListener{
		public void OnEvent(String Result);
	}
	
}
