/*
 * Checks, downloads and verifies the game's data files, then starts the game activity. onCreate
 * reads "script/download.txt" from assets as comma-separated URL and hex CRC pairs, loads the
 * saved storage directory, and checks each file's CRC on a background task. If any check fails, a
 * confirmation dialog starts download(). download() walks the list through the shared index field,
 * skips entries already marked in checkList, and runs one DownloadTask at a time; zip files are
 * extracted by UnzipTask before the index moves on. complete() saves the storage settings and
 * starts NovelGameActivity, while dialog() sets the shared error flag, which stops the chain.
 */
package syronor.ragingloop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

//ファイルダウンロードアクティビティ
////////////////////////////////////////////////////////////////////////
public class DownloadActivity extends FragmentActivity {

	//ログ用TAG
	private static final String	TAG				= "DownloadActivity";

	//定数
	public static final String FILE_PATH		="FILE_PATH";
	/**
	 * Preference keys used by save() and load(): FILE_PATH holds the download directory and
	 * IS_EXTERNAL says whether that directory came from getExternalFilesDir.
	 */
	public static final String IS_EXTERNAL	="IS_EXTERNAL";
	/**
	 * One preferences file holds both the storage settings and the per-file CRC entries that
	 * checkFiles reads and UnzipTask writes.
	 */
	public static final String SYSTEM_SAVE_NAME ="RL_SYSTEM";

	//CPUスリープ防止
	private PowerManager.WakeLock wakeLock;

	//内部変数
	private int retryCount;								//リトライ回数
	/**
	 * Parallel lists: element i of downloadPath, crcList and checkList describes the same entry,
	 * so they must keep the same length and order. onCreate fills the first two and checkFiles
	 * fills checkList.
	 */
	private ArrayList<String> downloadPath;						//ダウンロードファイルリスト
	private ArrayList<String> crcList;										//検証用CRCリスト
	private ArrayList<Boolean> checkList;									//ダウンロード済みフラグリスト
	/**
	 * The task for the file being fetched now; onDestroy cancels it.
	 */
	private DownloadTask dlTask;										//ダウンロード用タスク
	/**
	 * Ends with a slash when set; an empty value is the cue for setFilePath to choose a directory.
	 */
	private String	filePath; 											//ダウンロード格納先ディレクトリ

	/**
	 * When true, DownloadTask writes the temp file through FileOutputStream; otherwise it writes
	 * through openFileOutput and renames via getFileStreamPath.
	 */
	private boolean	external;
	/**
	 * Position in downloadPath of the entry being processed. download(), both task callbacks and
	 * UnzipTask read it, and UnzipTask uses it to pick the CRC to store.
	 */
	private int index=0;
	/**
	 * Created on the main thread in onCreate and used to schedule retries there.
	 */
	private Handler handler;
	/**
	 * Shared by the initial file check and by UnzipTask, which replaces it with its own dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Set by dialog(). Once true, complete() and DownloadTask.onPostExecute return early, so no
	 * further file is started and the game does not launch.
	 */
	private boolean error=false;

	/**
	 * アクティビティが開始された際に呼び出さされるメソッドです
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//アンキャッチ例外処理
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Wraps the previous default handler: the exception's message goes to NLog.e, then the
		// earlier handler still runs if there was one.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			 @Override
		     public void uncaughtException(Thread thread, Throwable e) {
		     	// Logs the message, if there is one, then passes the exception on to the handler
		     	// this one replaced.
		     	if(e.getMessage() != null) {
		     		NLog.e("Uncaught Exception", e.getMessage());
		          }
		     	if(defaultHandler != null)defaultHandler.uncaughtException(thread, e);
                 }});
		//ファイルチェックプログレスを表示させる
		pd = new ProgressDialog(this);
		pd.setMessage("ファイルをチェックしています。");
		pd.setCancelable(false);
		pd.show();

		// DownloadTask increments this on each IOException and stops retrying after five, counting
		// failures across all files.
		retryCount=0;
		handler = new Handler();
		downloadPath = new ArrayList<String>();
		crcList = new ArrayList<String>();
		checkList = new ArrayList<Boolean>();
		// A line without a comma makes tmp[1] throw, and any fields after the second are ignored.
		// For example, "URL,1A2B3C4D" gives the URL and the CRC as hex without a prefix. openFile
		// returns an empty list on failure, which leaves every list empty.
		ArrayList<String> array = openFile();
		for(String line:array){
			String[] tmp = line.split(",");
			downloadPath.add(tmp[0]);
			crcList.add(tmp[1]);
		}

		//保存されている設定を取り出す
		load();

		//インストール先を決める
		setFilePath();


		// load() must run before setFilePath(), which only chooses a directory when the saved path
		// is empty. Both finish before this task reads filePath.
		AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void,Void,Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the main thread and returns true only when every listed entry matched.
				// With an empty list it returns true, so the game starts at once.
				return checkFiles();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(pd!=null)pd.dismiss();


				// A missing or mismatched file asks the user before downloading; when everything
				// matches, the game starts directly.
				if(result==false){
					// ここでダウンロード開始のダイアログを表示させる
					startDialog();
				}
				else {
					complete();
				}
				super.onPostExecute(result);
			}

		};
		task.execute((Void)null);
		//画面消灯防止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onDestroy() {
		// Releases the partial wake lock taken in download() and cancels the running download;
		// cancel(true) also interrupts its thread.
		if(wakeLock!=null && wakeLock.isHeld()){
			//ウェイクロック解放
			wakeLock.release();
		}
		if(dlTask!=null)dlTask.cancel(true);
		NLog.d(TAG, "WakeLockを解放します");
		if(pd!=null)pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Keeps a saved non-empty path. Otherwise it prefers app-specific external storage when the
	 * state is MEDIA_MOUNTED and falls back to the internal files directory.
	 */
	private void setFilePath(){

		//外付けSDが使用可能であればそっちにダウンロード
		if(filePath.equals("")){
			if(checkSD()){
				filePath = getExternalFilesDir(null).getAbsolutePath() + "/";
				external = true;
				NLog.d(TAG,"SDカードがあるのでSDに保存" +filePath);
			}
			else{
				//内部ストレージ
				filePath = getFileStreamPath("").getAbsolutePath() + "/";
				// With external false, DownloadTask writes through openFileOutput and later
				// renames through getFileStreamPath rather than through this path string.
				external = false;
				NLog.d(TAG, "SDカード利用不可"+filePath);
			}
		}
	}

	/**
	* ダウンロード開始の確認ダイアログを表示します
	*/
	private void startDialog(){
		//確認ボックス
		AlertDialog.Builder dialog = new AlertDialog.Builder(DownloadActivity.this);
		dialog.setTitle("ダウンロード");
		// Shown only after checkFiles reported a failure; it cannot be cancelled by touching
		// outside, so the user must pick a button.
		dialog.setMessage("ゲーム起動に必要なデータを\nダウンロードします。\n\n取得データ量：約500MB\n推奨空き容量：約1.5GB\n\n十分な空き容量をご確保下さい。\nWi-Fiや定額データサービスの \nご利用を推奨します。 ");
		dialog.setCancelable(false);
		dialog.setNegativeButton("終了する", new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}});
		dialog.setPositiveButton("開始する",new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				// Saving before download() records the chosen directory, so a later launch after
				// an interrupted download looks in the same place and can resume from the temp
				// file there.
				save();
				download();
			}});
		// Back finishes the activity and returns false; every other key returns true and is
		// consumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						finish();
						return false;
				default:
						break;
				}
				return true;
			}
		});
		dialog.show();
	}

	/**
	 * SDカードがあるかの有無//ある場合はtrue,ない場合はfalse
	 * @return
	 */
	boolean checkSD(){
		// Only MEDIA_MOUNTED counts as usable. Every other state, including read-only, is logged
		// where known and returns false.
		String diskState = Environment.getExternalStorageState();
		if(diskState.equals(Environment.MEDIA_MOUNTED)){
			//読み込み/書き込み可
			return true;
		}else
		if(diskState.equals(Environment.MEDIA_UNMOUNTED)){
			NLog.d("ActivationDebugActivity", "SDカードがマウントされていません");
		}else
		if(diskState.equals(Environment.MEDIA_BAD_REMOVAL)){
			//SDカードが途中で取り外された
			NLog.d("ActivationDebugActivity", "SDカードが正しく取り外されませんでした");
		}else
		if(diskState.equals(Environment.MEDIA_CHECKING)){
			NLog.d("ActivationDebugActivity", "SDカードのチェック中です");
		}else
		if(diskState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			//書き込み不可
			NLog.d("ActivationDebugActivity", "SDカードが読み込み専用になっています");
		}else
		if(diskState.equals(Environment.MEDIA_NOFS)){
			NLog.d("ActivationDebugActivity", "SDカードのファイルシステムが不正です");
		}else
		if(diskState.equals(Environment.MEDIA_REMOVED)){
			NLog.d("ActivationDebugActivity", "SDカードが取り外されてしまいました");
		}else
		if(diskState.equals(Environment.MEDIA_SHARED)){
			NLog.d("ActivationDebugActivity", "SDカードがPCにマウントされています");
		}else
		if(diskState.equals(Environment.MEDIA_UNMOUNTABLE)){
			NLog.d("ActivationDebugActivity", "SDカードがマウントできませんでした");
		}
		return false;
	}

	/**
	 * Compares each entry's expected CRC with a stored one or, for non-zip files, one computed
	 * from the file on disk, and records the result in checkList. It runs on a background thread
	 * and returns false if any entry fails.
	 */
	boolean checkFiles(){
		//ファイルの有無や整合性の確認
		NLog.d(TAG, "ファイルの整合性をチェック中・・・。");
		// checkList is appended to, not cleared, so this must run once per activity instance;
		// download() reads it by position.
		for(int i=0;i<downloadPath.size();i++)checkList.add(false);

		boolean check=true;
		for(int i=0;i< downloadPath.size();i++){
			try {
				// Long.decode with a 0x prefix reads the hex text, so "1A2B3C4D" becomes
				// 439041101. A value that is not hex throws NumberFormatException, which this
				// method does not catch.
				long crc = Long.decode("0x" + crcList.get(i));
				URI uri = new URI(downloadPath.get(i));
				File file = new File(uri.getPath());
				// Only the last path segment is used as the preference key, so two URLs ending in
				// the same file name share one entry.
				String fileName = file.getName();
				SharedPreferences pref = getSharedPreferences(SYSTEM_SAVE_NAME, MODE_PRIVATE) ;

				//過去のパス付きファイル名保存方法と互換性を取るための実装
				Map<String,?> map = pref.getAll();
				Set<String> keys = map.keySet();
				for(String key:keys) {
					try {
						//過去の保存方法で保存されたキーを取得
						File keyFile = new File(key);
						uri = new URL(key).toURI();
						String keyName = keyFile.getName();

						//SharedPrefを開き値を取得
						String value = pref.getString(key,  "");
						//Editでファイル名だけのキーで上書き
						SharedPreferences.Editor editor = pref.edit();
						editor.putString(keyName, value);
						editor.apply();
					}catch(Exception e){
						NLog.printStackTrace(e);
					}
				}

				// A missing entry yields 0. That differs from any nonzero expected CRC, so it
				// falls through to the disk check.
				String sumCRCStr = pref.getString(fileName,"");
				long sumCRC = 0l;
				if(!"".equals(sumCRCStr))sumCRC = Long.decode("0x"+sumCRCStr);
				if(sumCRC != crc){
					//zipのCRCは未実装
					if(!fileName.contains(".zip"))sumCRC = getCRCValue(new File(this.filePath+ fileName));
					if(sumCRC == crc){
						checkList.set(i, true);
					}
					else {
						//チェック失敗。ダウンロードするため何もしない。
						NLog.d(TAG, "チェックNG。ダウンロードを行います。"+sumCRC+ "/" + Long.decode("0x"+crcList.get(i)));
						check=false;
						checkList.set(i, false);
					}
				}
				else {
					checkList.set(i, true);
				}
			}catch(IOException e) {
				NLog.printStackTrace(e);
				//ファイル無。保存先を決め直す
				check=false;
				NLog.d(TAG, "ダウンロードを行います。");
				filePath="";
				setFilePath();
			} catch (URISyntaxException e) {
				NLog.printStackTrace(e);
				check=false;
			}


		}
		return check;
	}




	/**
	 * アセットフォルダ内のダウンロードファイルリストを開き、ファイルパスとCRCをArrayListにまとめて返すメソッドです
	 * @return	ArrayList<String> アセットフォルダ内のリストファイルから取り出したダウンロードすべきファイル一覧
	 */
	public ArrayList<String> openFile(){

		// Lines are decoded as Shift_JIS. On any failure the error is logged and the lines read so
		// far are returned.
		InputStream inputstream = null;
		ArrayList<String> array = new ArrayList<String>();
		try {
			inputstream = getAssets().open("script/download.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream, "SJIS"));

			String line;
			while ((line = reader.readLine()) != null)
			{
				array.add(line);
			}
			reader.close();

		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
		//inputstreamのクローズ
		if(inputstream!=null) {
			try {
				inputstream.close();
			} catch (IOException e) {
				NLog.printStackTrace(e);
			}
		}
		return array;
	}


	/**
	 * 現在のファイルがダウンロード済みでなければダウンロードを実施します
	 */
	void download(){

		// Steps past already-verified entries until it finds one to fetch or reaches the end.
		// index must be below downloadPath.size() on entry, or checkList.get throws.
		if(checkList.get(index)){
			//DL済みだったら次のファイルに進む
			index++;
			if(index < downloadPath.size())download();
			else complete();
		}
		else{
			// CPUスリープ防止 PowerManagerの取得
			NLog.d(TAG,"ダウンロードを開始します・・・");
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// The lock from the previous file is released before a new one is taken, so at most
			// one is held.
			if(wakeLock!=null&&wakeLock.isHeld())wakeLock.release();
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			//ウェイクロック取得
			wakeLock.acquire();

			//ダウンロードタスクの開始
			dlTask = new DownloadTask(this);
			// Each file gets a new task, and that task's onPostExecute calls download() again, so
			// files are fetched strictly one at a time.
			dlTask.execute(downloadPath.get(index));
		}
	}

	/**
	 * サイズを取得します
	 *
	 *
	 * @param path
	 * @return -1の場合エラー
	 */
	private int getContentSize(String path){
		// Sends a HEAD request and returns Content-Length, which getContentLength itself gives as
		// -1 when the header is absent. A non-200 status or an I/O error also returns -1. The int
		// result caps the size near 2 GB.
		HttpURLConnection httpConnection = null ;
		try {

			URL url = new URL( path ) ;

			httpConnection = (HttpURLConnection) url.openConnection() ;
			httpConnection.setRequestMethod("HEAD");
			httpConnection.connect() ;

			int response = httpConnection.getResponseCode() ;
			if(response == HttpURLConnection.HTTP_OK) {

				int contentSize = httpConnection.getContentLength() ;

				return contentSize;
			} else {
				return -1;
			}
		} catch (MalformedURLException e) {
			NLog.printStackTrace(e) ;

		} catch (IOException e) {
			NLog.printStackTrace(e) ;

		} finally {
			if( httpConnection != null ) {
				httpConnection.disconnect();
			}
		}
		return -1;
	}

	/**
	 * ディレクトリを中身を含めて再帰的に削除します
	 * @param file
	 */
	void deleteRecursive(File file){
	    // Children go first because File.delete only removes an empty directory.
	    if(file.isDirectory()){
	        for(File child : file.listFiles()){
	            deleteRecursive(child);
	        }
	    }
	    file.delete();
	}

	/**
	 * zipファイルの解凍を行います
	 * @param zipFile : 圧縮ファイル
	 * @throws ZipException
	 * @throws IOException
	 * @throws SecurityException 試行されたパスが正しくない
	 */
	public void unzip(File zipFile,UnzipTask.ProgressTask prog) throws ZipException,
			IOException,SecurityException{
		// フォルダを削除
		String zipFileName = zipFile.getName();
		// Extracts into a sibling directory named after the archive minus its extension, so
		// /dir/data.zip goes into /dir/data, and any earlier copy is wiped first. A name with no
		// dot makes substring throw.
		String fileName = zipFileName.substring(0, zipFileName.lastIndexOf("."));

		// 解凍後ファイルの親ディレクトリを取得
		File baseFile = new File(zipFile.getParent(),fileName);

		if(baseFile.exists())deleteRecursive(baseFile);

		// 解凍後のファイル群の親ディレクトリを作成する
		if (!baseFile.mkdir())throw new FileNotFoundException(baseFile + "の生成に失敗しました。");

		// zipファイルを読み込む。
		ZipFile zFile = new ZipFile(zipFile);

		// zip内のファイル一覧を取得
		Enumeration<? extends ZipEntry> e = zFile.entries();
		int count=0;
		// ファイル・ディレクトリを順に処理
		while (e.hasMoreElements()) {
			// count is incremented before the call, so the first entry reports 1 of total and the
			// last reports total of total.
			int total = zFile.size();
			prog.progress(++count, total);
			// ZipEntryを取得する。
			ZipEntry entry = e.nextElement();

			// 解凍後のファイルを作成する。(フォルダ名は先ほど作ったフォルダ名)
			File exFile = new File(baseFile, entry.getName());

			// Rejects any entry whose resolved path falls outside baseFile, such as "../x". The
			// added separator also stops a sibling such as data2 from passing as data.
			if(!exFile.getCanonicalPath().startsWith(baseFile.getCanonicalPath() + File.separator)){
				NLog.e(TAG, "パスのトラバーサルチェックでエラー");
				throw new SecurityException();
			}

			// ZipFileElementがフォルダか判断
			if (entry.isDirectory()){
				// 解凍後のファイル位置情報からフォルダを作成
				exFile.mkdirs();
				continue;
			}

			BufferedInputStream bufinStream = null;
			BufferedOutputStream bufoutStream = null;

			try {

				// 読み込むためのファイルオブジェクト
				InputStream inStream = zFile.getInputStream(entry);
				bufinStream = new BufferedInputStream(inStream);

				//親ディレクトリの有無を確認
				if(!exFile.getParentFile().exists()){
					// A file entry can come before its directory entry, so parent directories are
					// created on demand.
					exFile.getParentFile().mkdirs();
				}
				// 書き込むためのファイルオブジェクト
				bufoutStream = new BufferedOutputStream(new FileOutputStream(exFile));

				// ファイル読み込み・書き込み処理
				byte[] buff = new byte[10240];
				int len;
				while ((len = bufinStream.read(buff)) != -1) {
					bufoutStream.write(buff, 0, len);
				}
				// Flushed here so that a write error (a full disk) fails the extraction.
				bufoutStream.flush();

			} catch (FileNotFoundException e1) {
				// 開けないファイルは解凍失敗とする
				throw e1;
			} finally {
				// 入力のクローズ
				if (bufinStream != null) {
					try {
						bufinStream.close();
					} catch (IOException e2) {
					}
				}

				// 出力のクローズ
				if (bufoutStream != null) {
					try {
						bufoutStream.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		zFile.close();
	}

	void complete(){
		//ウェイクロック解放
		if(wakeLock!=null&&wakeLock.isHeld())wakeLock.release();
		if(pd!=null)pd.dismiss();
		// After an error dialog, the game is not started; the dialog's OK button ends the process
		// instead.
		if(error)return;
		//過去に保存されたファイルを探さないためにここで保存
		save();
		//ゲーム開始
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NovelGameActivity.class);
		startActivity(intent);
		// finish() removes this activity, so leaving the game does not return here.
		finish();
		NLog.d(TAG, "ダウンロード完了。ゲームを起動します");
	}

	/**
	 * Fetches one URL into a temp file under filePath, resuming from the temp file's current
	 * length, then renames it to the URL's file name. Its CRC32 covers the old and the new bytes,
	 * and onPostExecute compares it with crcList at the shared index before moving on.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, File> {

		/**
		 * 処理状況表示用のダイアログ
		 */
		private ProgressDialog mProgressDialog ;
		/**
		 * Set on an IOException while retries remain; onPostExecute then schedules download() for
		 * the same index.
		 */
		private boolean retry=false;


		/**
		 * 親のアクティビティ
		 */
		private Activity mActivity ;



		/**
		 * Running checksum; doInBackground replaces it with the temp file's CRC when resuming, so
		 * new bytes extend the same value.
		 */
		private CRC32 crc;
		//一時的な名で保存
		private final String temporaryName = "temp";
		/**
		 * コンストラクタです
		 * @param activity	親のアクティビティ
		 */
		public DownloadTask( Activity activity ) {
			this.mActivity = activity ;
		}

          /**
         * ダウンロード開始前に呼び出されるメソッド
         * (ProgressDialogを生成するメソッド)
         */
		@Override
		protected void onPreExecute() {
			// A fresh CRC for each task, so every file starts from zero unless a temp file
			// replaces it.
			crc = new CRC32();

			mProgressDialog = new ProgressDialog(this.mActivity);
			// Shows the position 1-based: index 2 of 5 entries shows (3/5).
			mProgressDialog.setMessage("ファイルをダウンロードしています。("+(index+1)+"/"+downloadPath.size()+")");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Placeholder maximum; doInBackground sets the real size after the HEAD request.
			mProgressDialog.setMax( 1 );
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"キャンセル",
			                          new DialogInterface.OnClickListener() {
				                          public void onClick(DialogInterface dialog, int which) {
					                          // Cancelling makes the read loop kill the whole
					                          // process at its next chunk.
					                          cancel(true);
				                          }
			                          });
			mProgressDialog.show() ;
		}


		/**
		 * Override this method to perform a computation on a background thread.
		 * @param urls	タスク実行時に与えた引数
		 * @return	ダウンロードに成功した場合は取得したファイルが、失敗した場合はnull
		 */
		@Override
		protected File doInBackground(String... urls) {
			File file=null;
			// Only the first URL given to execute is used.
			String urlString = urls[0] ;
			HttpURLConnection httpConnection = null ;
			try {

				URL url = new URL( urlString ) ;
				// A separate HEAD request supplies the size. On failure it is -1, and both the
				// progress maximum and the Range end then use -1.
				int contentSize = getContentSize(urlString);
				String fileName = new File(url.getPath()).getName();
				file = new File(filePath, fileName );
				//一時保存先ファイルのセット
				File tempFile = new File(filePath,temporaryName);

				long offset = 0;

				//一時ファイルがあれば途中から再開する
				if(tempFile.exists()){
					crc = getCRCFile(tempFile);
					// The existing temp length is the resume point, and crc has already absorbed
					// those bytes.
					offset = (int)tempFile.length();
				} else {
					try {
						tempFile.createNewFile();
					}catch(IOException e){
						NLog.printStackTrace(e);
					}
				}

				httpConnection = (HttpURLConnection) url.openConnection() ;
				httpConnection.setRequestMethod("GET");
				// Asks for bytes from offset to contentSize. With 1000 bytes stored and a size of
				// 5000, the header reads "bytes=1000-5000".
				httpConnection.setRequestProperty("Range", String.format("bytes=%d-%d",offset,contentSize));

				httpConnection.setReadTimeout(20000);
				httpConnection.setConnectTimeout(20000);

				httpConnection.connect() ;

				int response = httpConnection.getResponseCode() ;

				// プログレスの最大値設定
				mProgressDialog.setMax(contentSize);
				// Progress accumulates in onProgressUpdate, so the resumed bytes are added once
				// before the new chunks.
				if(offset > 0)publishProgress((int)offset);



				// Any 2xx status, or 304, is treated as a body to append to the temp file.
				if((response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_MULT_CHOICE) || response == HttpURLConnection.HTTP_NOT_MODIFIED) {
					//保存先ディレクトリを作成
					new File(filePath).mkdir();

					InputStream inputStream = httpConnection.getInputStream() ;
					BufferedInputStream bufferedInputStream = new BufferedInputStream( inputStream, 10240 ) ;

					BufferedOutputStream outputStream;
					//外付けSDへの保存
					if(external){
						// Append mode keeps bytes from an earlier run; the internal branch gets
						// the same behaviour from MODE_APPEND.
						outputStream = new BufferedOutputStream(new FileOutputStream(tempFile,true),10240);
					}
					//内部ストレージへの保存
					else{
						outputStream = new BufferedOutputStream(mActivity.openFileOutput(temporaryName, Context.MODE_APPEND),10240);
					}

					byte data[] = new byte[10240];
					int len = 0 ;
					while(-1 != (len = bufferedInputStream.read(data, 0, data.length))) {
						//progressの更新
						outputStream.write(data, 0, len) ;
						// The checksum is updated with exactly the bytes written, so crc matches
						// the finished file.
						crc.update(data, 0, len);
						publishProgress( len ) ;
						if(isCancelled()){
							//キャンセル時はプロセスを終了する
							android.os.Process.killProcess(android.os.Process.myPid());
							return null;
						}
					}

					outputStream.flush() ;
					outputStream.close() ;
					bufferedInputStream.close() ;
				} else if( response == HttpURLConnection.HTTP_NOT_FOUND ) {
					//404エラー
					dialog("ダウンロードするためのファイルが見つかりません。しばらく時間をおいてお試しください。");
					// dialog() has set error, so onPostExecute returns without advancing.
					return null;
				} else if( response == HttpURLConnection.HTTP_CLIENT_TIMEOUT ) {
					dialog("通信がタイムアウトしました。アプリを再起動してください。");
					return null;
				} else {
					NLog.e(TAG, "通信失敗。エラーコード" + response);
					// Other status codes return the target file without writing to it, so
					// onPostExecute goes straight on to the CRC comparison.
					return file;
				}


				if( httpConnection != null ) {
					httpConnection.disconnect();
				}
				//sdへの保存ならただ単にファイル名を変更するだけ
				if(external){
					// Renaming frees the temp name, so the next file starts a new temp file
					// instead of resuming this one.
					tempFile.renameTo(file);
				}
				//内部への保存ならContextの使用
				else {
					// The temp file is found through getFileStreamPath, matching the
					// openFileOutput call that wrote it.
					File temp = getFileStreamPath(temporaryName);
					temp.renameTo(file);
				}
				return file ;


			} catch (UnknownHostException e) {
				dialog("通信エラーです。しばらく時間をおいてお試しください。");
				NLog.printStackTrace(e);
			} catch (IOException e) {
				// retryCount is an activity field, so five IOExceptions in total are retried; the
				// sixth shows the storage or network error dialog.
				if(retryCount < 5){
					retry=true;
					retryCount++;
					NLog.e(TAG,"通信失敗。リトライします("+retryCount+")");
				}else {
					dialog("ファイルが書き込めませんでした\n十分な空き容量があるか、また通信できる環境か確認してください。");
					NLog.printStackTrace(e);
				}
			} catch( Exception e ) {
				dialog("通信中不明なエラーが発生しました。再起動してください。");
				NLog.printStackTrace(e) ;
			} finally {
				if( httpConnection != null ) {
					httpConnection.disconnect();
				}
			}
			return null ;
		  }

		/**
		 * 途中経過を表すメソッド
		 * onProgressUpdate(Progress... values)が実行された時に呼ばれ、プログレスを表示させるために呼ばれるメソッドです
		 * @param units units[0]に途中経過の進行率がinteger型で渡されてきます
		 */
		@Override
		protected void onProgressUpdate( Integer... units ) {
			// Adds each chunk length to the current value, so the bar shows the total bytes
			// received.
			mProgressDialog.setProgress( mProgressDialog.getProgress() + units[0] );
		}


		/**
		 * doInBackgroud(Params... params)の処理が終わった後に、自動的に呼ばれるメソッド
		 * (ダウンロードしたファイルを引数として受け取る)
		 * @param file	ダウンロードしたファイルです。doInBackgroudが失敗した場合は、null
		 */

		@Override
		protected void onPostExecute(File file) {
			// プログレスダイアログを閉じる
			mProgressDialog.dismiss() ;
			// After an error dialog, nothing further is started.
			if(error) return;
			if(retry){
				// The delay grows with the count: 2 seconds after the first failure and 6 after
				// the fifth, since retryCount is incremented before this runs.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(index < downloadPath.size())download();
					}
				},1000+retryCount*1000);
			}
			else if( file == null ) {
				// ダウンロードが失敗
				new ShowDialog("ファイルのダウンロードに失敗しました").show(getSupportFragmentManager(),"TAG");
			} else{
				// crc equals the whole file's CRC32. On a mismatch, both the named file and the
				// temp file are removed, so the next launch downloads it again from scratch.
				if(crc.getValue() != Long.decode("0x"+ crcList.get(index)) && file != null){
					//crc不一致。ファイルを消す。
					if(file.exists())file.delete();
					File tempFile = new File(filePath,temporaryName);
					if(tempFile.exists())tempFile.delete();
					dialog("ファイル"+file.getName()+"が壊れています。\nアプリを再起動すると再ダウンロードされます。");
					return ;
				}

				// For a zip, the index moves on only after extraction has succeeded. A failed
				// extraction ends with the error dialog; its CRC is not saved, so the next launch
				// downloads the zip again.
				if(file.getName().contains(".zip")){
					// This override shows the error or advances index; the super call afterwards
					// runs UnzipTask's own onPostExecute, which commits the stored CRC.
					new UnzipTask(){
						@Override
						protected void onPostExecute(Boolean result) {
					         if (!result) dialog("ファイル"+file.getName()+"を解凍できませんでした。\n十分な空き容量があるか確認し、アプリを再起動してください。");
					         else if (++index < downloadPath.size()) download();
					         else complete();
					         super.onPostExecute(result);
				        }
					}.execute(file);
				}else{
					index++;
			        if (index < downloadPath.size())download();
					else complete();
				}
			}
		}


		@Override
		protected void onCancelled() {
			// onPostExecute does not run after a cancel, so the dialog is closed here instead.
			try{
				if(mProgressDialog!=null)mProgressDialog.dismiss();
			}catch(Exception e){
				NLog.printStackTrace(e);
			};
			super.onCancelled();
		}
	}

	/**
	 * Reads the whole file in 100 KB chunks. A missing file throws FileNotFoundException, which
	 * checkFiles treats as needing a download.
	 */
	private long getCRCValue(File path) throws IOException {
		CRC32 crc = getCRCFile(path);
		return crc.getValue();
	}
	private CRC32 getCRCFile(File path) throws IOException {
		CRC32 crc = new CRC32();
		BufferedInputStream	bis	= new BufferedInputStream(new FileInputStream(path));
		byte[] buf = new byte[100 * 1024];
		int len	= 0;

		while (0 <= (len = bis.read(buf))) {
			crc.update(buf, 0, len);
		}
		bis.close();
		return crc;
	}

	/**
	 * Sets error at once on the calling thread, which may be a background thread, and posts the
	 * fragment to the UI thread. The dialog can only be closed through OK, which kills the
	 * process.
	 */
	void dialog(final String message){
		try{
			error=true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FragmentManager fm = getSupportFragmentManager();
					ShowDialog show	= new ShowDialog(message);
					show.setCancelable(false);
					show.show(fm, "dialog");
				}
			});
		}
		catch(Exception e){
			NLog.printStackTrace(e);
		}
	}

	/**
	 * Error dialog whose only button ends the process.
	 */
	public static class ShowDialog	extends DialogFragment{
		private String mes;

		// The fragment manager re-creates the dialog through this constructor; the message then
		// comes back from the arguments.
		public ShowDialog() {
		}
		/**
		 * The message is also put into the arguments so it survives re-creation by the fragment
		 * manager.
		 */
		public ShowDialog(String mes) {
			this.mes=mes;
			Bundle args = new Bundle();
			args.putString("mes", mes);
			setArguments(args);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// After re-creation mes is null, so it is restored from the arguments.
			if(mes==null)mes=getArguments().getString("mes");
			View v	 = getActivity().getLayoutInflater().inflate(android.R.layout.select_dialog_item, null, false);
			AlertDialog.Builder	builder	= new AlertDialog.Builder(getActivity());
			builder.setTitle("エラーが発生しました");
			builder.setMessage(mes);
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setView(v);
			return builder.create();
		}
	}

    //セーブ
	void save(){
		// commit writes synchronously, so the path is stored before download() or the game
		// activity starts.
		SharedPreferences pref = this.getSharedPreferences(SYSTEM_SAVE_NAME, MODE_PRIVATE) ;
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(FILE_PATH, filePath);
		editor.putBoolean(IS_EXTERNAL, external);
		editor.commit();
	}
	void load(){
		SharedPreferences pref = this.getSharedPreferences(SYSTEM_SAVE_NAME, MODE_PRIVATE) ;
		// The empty default makes setFilePath choose a directory on first run.
		filePath = pref.getString(FILE_PATH,"");
		external = pref.getBoolean(IS_EXTERNAL,false);
	}

	/**
	 * 解凍用バックグラウンドタスクです
	 * onPreExecute(), doInBackground(Params... params), onProgressUpdate(Progress... values), onPostExecute(Boolean result)
	 */
	public class UnzipTask extends AsyncTask<File, Integer, Boolean>{

		/**
		 * The editor is prepared in doInBackground and committed in onPostExecute on the main
		 * thread, only after a successful extraction.
		 */
		SharedPreferences pref;
		SharedPreferences.Editor edit;

		/**
		 * doInBackground(Params... params)が実行される前に呼び出されるメソッド
		 * (プログレスダイアログの生成)
		 */
		@Override
		protected void onPreExecute()				{
			// Replaces the shared pd, so onDestroy dismisses whichever dialog is current.
			if(pd!=null)pd.dismiss();
			pd = new ProgressDialog(DownloadActivity.this);
			pd.setMessage("ファイルを解凍しています。") ;
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Placeholder until the first progress callback supplies the entry count.
			pd.setMax(1) ;
			pd.setCancelable(false);
			pd.show() ;
			super.onPreExecute();
		}

		/**
		 * Override this method to perform a computation on a background thread.
		 * @param files	タスク実行時に渡されたファイル(圧縮ファイル)
		 * @return 解凍に成功した場合はtrue
		 */
		@Override
		protected Boolean doInBackground(File... files) {
			boolean success = false;
			NLog.d(TAG,"ファイル解凍開始します");
			try {
				unzip(files[0],new ProgressTask(){
					@Override
					void progress(int count,int total){
						publishProgress(count);
						// Called from the background thread for each entry, with total set to the
						// zip's entry count.
						pd.setMax(total);
						super.progress(count, total);
					}
				});
				success = true;
			} catch (ZipException e) {
				NLog.printStackTrace(e);
			} catch (IOException e) {
				NLog.printStackTrace(e);
			} catch (Exception e) {
				NLog.printStackTrace(e);
			}

			if(success){
				pref = getSharedPreferences(DownloadActivity.SYSTEM_SAVE_NAME, MODE_PRIVATE);
				edit = pref.edit();
				// Stored under the full URL rather than the file name; the key-copying loop in
				// checkFiles copies it to the file-name key on the next check.
				String zipName = downloadPath.get(index);
				edit.putString(zipName, crcList.get(index));
				// The zip is removed after extraction, so later checks depend on this stored CRC.
				files[0].delete();
				NLog.d(TAG,"ファイル解凍成功、CRC="+ crcList.get(index));
			}
			return success;
		}


		/**
		 * doInBackground(Params... params)の処理が終わった後に、自動的に呼ばれるメソッド
		 * @param result	doInBackgroundの処理が成功した場合は、true
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result) {
				Toast.makeText(DownloadActivity.this, "ファイルの解凍時にエラーが発生しました", Toast.LENGTH_SHORT).show();
			}
			else if(edit != null){
				edit.commit();
			}

			super.onPostExecute(result);
		}

		/**
		 * 途中経過を表すメソッド
		 * onProgressUpdate(Progress... values)が実行された時に呼ばれ、プログレスを表示させるために呼ばれるメソッドです
		 * @param progress progress[0]に解凍済みのファイル数が渡されます
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {

			// Sets rather than adds, because the value is already the running entry count.
			pd.setProgress(progress[0]);

			super.onProgressUpdate(progress);

		}


		/**
		 * Callback hook for unzip(). The base does nothing, and the anonymous subclass in
		 * doInBackground forwards counts to the dialog.
		 */
		class ProgressTask{
			void progress(int count, int total){}
		}



	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 戻るボタン無効
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// Back is disabled: the down event returns false, the up event returns true, and
			// neither reaches super.
			return ( event.getAction() == KeyEvent.ACTION_DOWN ) ? false : true;
		}

		return super.dispatchKeyEvent(event);
	}



}
