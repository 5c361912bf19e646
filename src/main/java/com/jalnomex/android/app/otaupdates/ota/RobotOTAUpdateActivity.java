/*
 * Shows a robot's name and image, finds the firmware the robot can be updated to, and sends the
 * robot an over-the-air update command on request. onCreate reads the robot from the Parceler
 * "ROBOT" extra, lets a saved-instance copy replace it, and starts checkFirmwareUpdate. That check
 * may load older firmware records until the robot's installed version meets the minimum
 * requirement; only then is the firmware field set and both buttons enabled. startUpdate runs a
 * FirmwareDownloadTask that posts the update command in the background and then shows a success or
 * error dialog.
 */
package com.jalnomex.android.app.otaupdates.ota;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.utils.ModelUtils;
import com.jalnomex.android.app.robot.utils.VersionUtils;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotFirmware;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseAsyncTask;
import com.jalnomex.android.network.http.ApiConstants;
import com.jalnomex.android.network.http.HttpClient;
import com.jalnomex.android.data.ApiCallback;
import com.jalnomex.android.errors.ApiErrors;
import com.jalnomex.android.data.ApiResource;
import com.jalnomex.android.data.loaders.CountryLoader;
import com.jalnomex.android.helpers.web.UrlLauncher;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.utils.AppStringUtils;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.views.NeatoToolbar;

import java.net.MalformedURLException;
import java.net.URL;

import org.parceler.Parcels;

public class RobotOTAUpdateActivity extends BaseActivity {
  /**
   * Set in onCreate. startUpdate takes a fresh task from this factory each time rather than
   * constructing one directly.
   */
  public DownloadTaskFactory downloadTaskFactory;
  public Robot robot;
  HttpClient httpClient = new HttpClient();
  private NeatoToolbar toolbar;

  private TextView messageText;
  private Button updateButton;
  private Button moreInfoButton;
  /**
   * Stays null until checkFirmwareUpdate accepts a firmware. The background task reads its
   * version, url and filesize, and moreInfoClick does nothing while it is null.
   */
  RobotFirmware firmware = null;

  private void restoreRobot(Bundle savedInstanceState) {
    if (null != savedInstanceState) {
      robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("ROBOT", Parcels.wrap(robot));
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ota_start);

    this.downloadTaskFactory = new DownloadTaskFactory();

    this.messageText = (TextView) findViewById(R.id.messageText);
    this.updateButton = (Button) findViewById(R.id.update_btn);
    // Both buttons start disabled so no update or help request can begin before a firmware is
    // chosen; showUpdateAvailable enables them.
    this.updateButton.setEnabled(false);
    this.moreInfoButton = (Button) findViewById(R.id.moreInfoText);
    this.moreInfoButton.setEnabled(false);

    this.toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
    this.toolbar.setNavigationIcon(R.drawable.close);
    this.toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    this.toolbar.setTitle(getString(R.string.title_activity_robot_update));
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    this.toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      robot = Parcels.unwrap(extras.getParcelable("ROBOT"));
    }

    // Runs after the extras are read, so on re-creation the saved robot replaces the intent's
    // robot.
    restoreRobot(savedInstanceState);

    TextView robotText = (TextView) findViewById(R.id.robotNameText);
    robotText.setText(robot.name);
    int robotImage = robot.getRobotImageResource();
    ImageView robotImageView = (ImageView) findViewById(R.id.robotImage);
    robotImageView.setImageResource(robotImage);

    RobotFirmware latest = robot.getLatestAvailableFirmware();

    // The progress indicator stays visible across any chained firmware loads until
    // showUpdateAvailable hides it. Without a latest firmware or a robot state, the screen closes
    // with a generic server error.
    if (latest != null && robot != null && robot.state != null) {

      showProgress();
      checkFirmwareUpdate(latest, this.robot.model, this.robot.state.firmware);
    } else {
      showMessage(getApplicationContext().getString(R.string.generic_server_error_message));
      finish();
    }
  }

  /**
   * Recursive: if the required minimum version is newer than the installed one, the loader fetches
   * the firmware record for that minimum version and the check repeats with it. Example: a robot
   * on 2.0 whose latest 4.0 requires 3.0 gets the 3.0 record loaded, and that record becomes the
   * target if it requires at most 2.0. An ERROR result closes the screen, and any other
   * non-success status does nothing.
   */
  private void checkFirmwareUpdate(final RobotFirmware latest, final String model,
      final String version) {

    final String minRequiredVersion = latest.minRequiredVersion;
    if (VersionUtils.compare(minRequiredVersion, version) > 0) {
      new CountryLoader().load(model, minRequiredVersion, new ApiCallback<RobotFirmware>() {
        @Override
        public void onResult(final ApiResource<RobotFirmware> resource) {
          super.onResult(resource);

          if (resource.status == ApiResource.ResponseStatus.SUCCESS) {
            RobotFirmware result = resource.data;
            checkFirmwareUpdate(result, model, version);
          } else if (resource.status == ApiResource.ResponseStatus.ERROR) {
            showMessage(
                getApplicationContext().getString(R.string.generic_server_error_message));
            finish();
          }
        }
      });
    } else {
      this.firmware = latest;
      showUpdateAvailable();
    }
  }

  private void showUpdateAvailable() {
    hideProgress();
    this.updateButton.setEnabled(true);
    this.moreInfoButton.setEnabled(true);
    StringBuffer buf = new StringBuffer();
    buf.append(getString(R.string.this_update_will_upgrade_your_robot_to));
    buf.append(" ");
    buf.append(this.firmware.version);
    buf.append(". ");
    buf.append(getString(R.string.check_your_robot));
    messageText.setText(buf.toString());
  }

  public void startUpdate(View v) {

    try {
      // Only the target URL is built here; the firmware details go into the command body inside
      // the task. A malformed URL is logged and no task runs.
      URL url = new URL(RobotUrlBuilder.buildUrl(robot));
      URL[] urls = new URL[] { url };
      FirmwareDownloadTask task = downloadTaskFactory.newDownloadTask();
      // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
      // the default serial executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    } catch (MalformedURLException e) {
      Logger.error("RobotOTAUpdateActivity","Exception",e);
    }
  }

  public class DownloadTaskFactory {
    public FirmwareDownloadTask newDownloadTask() {
      return new FirmwareDownloadTask();
    }
  }

  /**
   * Relies on the enclosing activity: it reads firmware, robot and httpClient and calls the
   * activity's progress and dialog methods. It must therefore start only after a firmware has been
   * set.
   */
  public class FirmwareDownloadTask extends BaseAsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {

      return sendUpdateRequest((URL[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {

      handleResponse((HttpResponse) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {

      onProgressValues((Integer[]) values);
    }

    protected HttpResponse sendUpdateRequest(URL... params) {

      // Fills the command template's three placeholders with the chosen firmware's version,
      // download url and file size. String.replace swaps every occurrence of each placeholder.
      String command_params =
          ApiConstants.OTA_UPDATE_COMMAND.replace("VERSION_PLACEHOLDER", firmware.version)
              .replace("URL_PLACEHOLDER", firmware.url)
              .replace("SIZE_PLACEHOLDER", "" + firmware.filesize);
      HttpResponse response;
      // Posts to the first URL only, passing the robot's serial and secret key to the client along
      // with the command body.
      response =
          httpClient.request("POST", params[0].toString(), robot.serial, command_params,
              robot.secret_key);
      return response;
    }

    protected void onProgressValues(Integer... values) {
      return;
    }

    @Override
    protected void onPreExecute() {

      super.onPreExecute();
      showProgress();
    }

    /**
     * Runs on the main thread through onPostExecute. A body whose result is "ok" in any letter
     * case shows a dialog whose OK button returns to HomeActivity. Any other result is mapped to
     * an error text through OtaErrorMessages. A null response or null body is only logged.
     */
    @Override
    protected void handleResponse(HttpResponse response) {

      super.handleResponse(response);
      if (response != null && response.getBody() != null) {
        RobotState state = new RobotState(robot.serial);
        state.loadData(ApiErrors.convertHttpCode(response.getStatusCode()), response.getBody());
        if (state.result.equalsIgnoreCase("ok")) {
          RobotState notupdated = new RobotState(robot.serial);
          notupdated.isOnline = true;
          notupdated.result = "ok";
          notupdated.state = RobotState.STATE_BUSY;
          notupdated.action = 7;
          showDialog(getString(R.string.robot_software_update),
              getString(R.string.ota_wait_robot_restart_message), false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                  dialog.dismiss();
                  Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                  // CLEAR_TOP finishes the activities above an existing HomeActivity in the task,
                  // so returning home also closes this update screen.
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                }
              }, null, null, R.string.ok, -1, -1);
        } else {
          int errorMsgId = OtaErrorMessages.getMessageId(state.result);

          showDialog(getString(R.string.robot_software_not_updated),getString(errorMsgId), false, (dialog, which) -> {
                  dialog.dismiss();
          }, null, null, R.string.ok, -1, -1);
        }
      } else {
        hideProgress();
        Logger.error("RobotOTAUpdateActivity","Something wrong appens during get robot state!");
      }
      hideProgress();
    }
  }

  /**
   * Opens the model's help page after replacing ":locale" with the app locale. Models without a
   * help URL get an unsupported-model message, and nothing happens before a firmware has been
   * chosen.
   */
  public void moreInfoClick(View v) {
    if (this.firmware != null) {
      String locale = AppStringUtils.getLocale();
      String url = ModelUtils.getHelpUrl(robot.model);
      if (url == null) {
        showMessage(getApplicationContext().getString(R.string.model_non_supported_message));
      } else {
        url = url.replace(":locale", locale);
        UrlLauncher.openUrl(url);
      }
    }
  }

}
