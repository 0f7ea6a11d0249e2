/*
 * Collects a bug description from the user and uploads it, together with the app's database file,
 * to an FTPS server. Pressing the title bar button opens both streams and names them after the
 * user and the day. A worker thread then connects, makes sure the report directory exists and
 * hands off to another thread, which stores each file, reports the outcome on the UI thread and
 * disconnects from a third thread. The FTPS client and the two parallel lists are shared by these
 * threads. The progress dialog shown at the start is closed only in uploadResult.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import tw.com.wgh3h_SEE.R;

public class debug extends ActivityNoMenu {
    private String TAG = "debug";

    private EditText etContent;
    private TextView tvWordLimit;

    ProgressDialog progressDialog;

    /**
     * Created in ftpConnect and then used by the directory, upload and disconnect steps, each
     * running on a background thread.
     */
    private FTPSClient mFTPClient = null;
    private static final String HOST = "bugreport.example";
    private static final String USERNAME = "YOUR_FTP_USERNAME";
    private static final String PASSWORD = "YOUR_FTP_PASSWORD";
    private static final String BUGREPORTPATH = "/bugreport/";

    /**
     * Parallel lists: the stream at index i is stored under the name at index i, with the database
     * at 0 and the description at 1.
     */
    private List<InputStream> uploadFileInputStream = new ArrayList<InputStream>();
    private List<String> uploadFileName = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean titlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.question_return);

        if (titlebar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        /*
         * Set Title
         */
        TextView myTitleText = findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText("");
            myTitleText.setVisibility(View.INVISIBLE);
        }

        ImageView myTitleImgView = findViewById(R.id.imgView_title);
        if (myTitleImgView != null) {
            myTitleImgView.setVisibility(View.INVISIBLE);
        }

        Button myTitleBtn = findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.report);
            myTitleBtn.setVisibility(View.VISIBLE);
        }

        /*
         * end Set Title
         */

        etContent = findViewById(R.id.etcontent);
        tvWordLimit = findViewById(R.id.tvWordLimit);
        etContent.addTextChangedListener(mTextWatcher);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Shows the current length against 200; for example, 37 characters displays "37/200".
            tvWordLimit.setText(etContent.getText().length() + "/200");
        }
    };

    /**
     * An empty description only shows a prompt dialog. Otherwise the progress dialog goes up
     * first, and every path afterwards ends in uploadResult, which closes it.
     */
    public void onClickTitleBarButton(View v) {
        String content = etContent.getText().toString();
        if (content.length() > 0) {
            progressDialog = ProgressDialog.show(debug.this, "", getString(R.string.processing), true, false);

            // Stays null if the database file cannot be opened, which sends the flow to the
            // stream-error branch below.
            FileInputStream userDBInputStream = null;
            try {
                // the app's own database file, wherever the platform keeps it (not always /data/data/<package>)
                userDBInputStream = new FileInputStream(getDatabasePath("SoHappyDB.db"));
            } catch (FileNotFoundException e) {
                Log.d(TAG, "get user db failed");
            }

            InputStream describeInputStream = null;
            try {
                // The text file holds the device and app lines from getPhoneInfo, a header line
                // and then the user's text, all encoded as UTF-8.
                String strResult = getPhoneInfo() + "\r\n" + "Bug describe: \r\n" + content;
                describeInputStream = new ByteArrayInputStream(strResult.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "convert text to inputStream error: encodingException");
            }

            // Both streams must exist; otherwise nothing is queued and the failure is reported
            // right away.
            if ((userDBInputStream != null) && (describeInputStream != null)) {
                uploadFileInputStream.add(userDBInputStream);
                uploadFileInputStream.add(describeInputStream);

                long current = System.currentTimeMillis();
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                // Both files share the base name Android_<user name>_<yyyyMMdd> and differ only by
                // their .db or .txt extension, added in the same order as their streams.
                String fileName = "Android_" + userinfo.getUserName() + "_" + dateFormat.format(new Date(current));
                uploadFileName.add(fileName + ".db");
                uploadFileName.add(fileName + ".txt");

                // Network calls run off the UI thread, because Android rejects network access on
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean connectStatus = ftpConnect(HOST, USERNAME, PASSWORD);
                        if (connectStatus) {
                            Log.d(TAG, "Connection Success");
                            String directoryPath = BUGREPORTPATH;
                            // An existing directory goes straight to upload; a missing one is
                            // created first, and a failed create ends with the "create folder
                            // failed." detail.
                            if (ftpDirectoryIsExists(directoryPath)) {
                                Log.d(TAG, "user directory already exists.");
                                uploadFileToFtp();
                            } else {
                                Log.d(TAG, "user directory doesn't exists.");
                                // create directory
                                boolean createStatus = ftpCreateDirectory(directoryPath);

                                if (createStatus) {
                                    Log.d(TAG, "create folder success.");
                                    uploadFileToFtp();
                                } else {
                                    Log.d(TAG, "create folder failed.");
                                    uploadResult(false, "create folder failed.");
                                }
                            }
                        } else {
                            Log.d(TAG, "Connection Failed");
                            // A failed connect or login is reported with the internet error text.
                            uploadResult(false, getString(R.string.internet_error));
                        }
                    }
                }).start();
            } else {
                Log.d(TAG, "get inputStream error");
                uploadResult(false, "get inputStream error");
            }
        } else {
            // input is empty
            getMsgDialog(getString(R.string.str_please_enter_bug_description)).show();
        }
    }

    /**
     * Each line ends in CRLF. If the package lookup throws, it does so before any line is
     * appended, so the result is an empty string.
     */
    private String getPhoneInfo() {
        String phoneInfoStr = "";
        try {
            PackageManager pm = this.getPackageManager();

            PackageInfo pi;
            pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            phoneInfoStr += "App Name: " + this.getPackageName() + "\r\n";
            phoneInfoStr += "App Version: " + pi.versionName + "_" + pi.versionCode + "\r\n";
            phoneInfoStr += "OS Version: " + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "\r\n";
            phoneInfoStr += "Vendor: " + Build.MANUFACTURER + "\r\n";
            phoneInfoStr += "Model: " + Build.MODEL + "\r\n";
            phoneInfoStr += "CPU ABI: " + android.os.Build.CPU_ABI + "\r\n";
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getPhoneInfo - NameNotFoundException");
        }

        return phoneInfoStr;
    }

    /**
     * Both buttons have null listeners, so either one just dismisses the dialog.
     */
    private AlertDialog getMsgDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.submit, null);
        builder.setNegativeButton(R.string.strCancel, null);

        return builder.create();
    }

    /**
     * Callers run on worker threads, so the dialog work is posted to the UI thread. A failure with
     * a non-empty msg appends it in parentheses, for example the failed text plus "\n(create
     * folder failed.)"; an empty msg shows the failed text alone.
     */
    private void uploadResult(final boolean result, final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((progressDialog != null) && (progressDialog.isShowing())) {
                    progressDialog.cancel();
                }

                if (result) {
                    AlertDialog alertDialog = getMsgDialog(getString(R.string.bug_upload_success));
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog;
                    if (msg.equals("")) {
                        alertDialog = getMsgDialog(getString(R.string.bug_upload_failed));
                    } else {
                        alertDialog = getMsgDialog(getString(R.string.bug_upload_failed) + "\n(" + msg + ")");
                    }

                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Connects and checks for a positive reply before logging in, then sets up the protected data
     * channel, binary mode and passive mode. The login status is the return value; a negative
     * greeting or any exception gives false.
     */
    private boolean ftpConnect(String host, String username, String password) {
        try {
            // explicit FTPS (AUTH TLS): the platform's certificate and host name checks, login and files encrypted
            mFTPClient = new FTPSClient();
            mFTPClient.setTrustManager(null);
            mFTPClient.setEndpointCheckingEnabled(true);

            mFTPClient.connect(host);
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                boolean status = mFTPClient.login(username, password);
                // RFC 4217 requires PBSZ before PROT; PROT P applies TLS to the data connection as
                // well as the control connection.
                mFTPClient.execPBSZ(0);
                mFTPClient.execPROT("P");
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                // In passive mode the client opens each data connection, which works from behind
                // NAT.
                mFTPClient.enterLocalPassiveMode();

                return status;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: could not connect to host " + host);
        }

        return false;
    }

    /**
     * Changing into the directory tests whether it exists: only reply 550 counts as missing, and
     * any other reply counts as present. On success this also leaves the session in that
     * directory. An exception gives false, which leads to a create attempt.
     */
    private boolean ftpDirectoryIsExists(String directoryPath) {
        try {
            mFTPClient.changeWorkingDirectory(directoryPath);

            return mFTPClient.getReplyCode() != FTPReply.FILE_UNAVAILABLE;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while check folder");
        }

        return false;
    }

    private boolean ftpCreateDirectory(String directoryPath) {
        try {
            // makeDirectory is true only on a positive server reply; any exception falls through
            // to false.
            return mFTPClient.makeDirectory(directoryPath);
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while create folder.");
        }

        return false;
    }

    /**
     * Runs the upload on its own thread and reports success or failure with no detail text. The
     * disconnect is started only after the result has been posted.
     */
    private void uploadFileToFtp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean status = ftpUpload();

                if (status) {
                    uploadResult(true, "");
                } else {
                    uploadResult(false, "");
                }

                disconnectFtp();
            }
        }).start();
    }

    /**
     * Every file is attempted even after an earlier failure, and the result is false if any store
     * fails or throws. For example, if the database succeeds and the text fails, the result is
     * false. Each file is stored by absolute path under BUGREPORTPATH, so the working directory
     * does not matter.
     */
    private boolean ftpUpload() {
        boolean result = true;

        for (int i = 0; i < uploadFileInputStream.size(); i++) {
            try {
                String desFileName = uploadFileName.get(i);
                InputStream srcFileStream = uploadFileInputStream.get(i);

                boolean status = mFTPClient.storeFile(BUGREPORTPATH + desFileName, srcFileStream);
                if (status) {
                    Log.d(TAG, "upload file success: " + desFileName);
                } else {
                    Log.d(TAG, "upload file failed: " + desFileName);
                    result = false;
                }
            } catch (Exception e) {
                Log.d(TAG, "upload failed: " + e);
                result = false;
            }
        }

        return result;
    }

    /**
     * The disconnect runs on yet another thread, and its outcome is only logged; the user has
     * already seen the result.
     */
    private void disconnectFtp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean status = ftpDisconnect();
                if (status) {
                    Log.d(TAG, "Disconnect Success");
                } else {
                    Log.d(TAG, "Disconnect Failed");
                }
            }
        }).start();
    }

    /**
     * Logs out first, then drops the connection; any exception from either call gives false.
     */
    private boolean ftpDisconnect() {
        try {
            mFTPClient.logout();
            mFTPClient.disconnect();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.");
        }

        return false;
    }
}
