package com.jalnomex.android.app.easywifi.connecttorobot

import android.content.DialogInterface
import android.media.MediaPlayer
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import com.jalnomex.android.ViewIds
import com.jalnomex.android.app.menu.HelpMenuActions

/** The connect screen's buttons, dialogs and video. */
class NavigationClickListener(private val activity: EasyWifiConnectToRobotActivity) : View.OnClickListener {
    override fun onClick(v: View) = EasyWifiConnectToRobotActivity.closeScreenFor(activity)
}

/** The toolbar's only item is help. */
class MenuItemClickListener(private val activity: EasyWifiConnectToRobotActivity) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returns true, so the click counts as handled whichever item was tapped.
        HelpMenuActions.openHelp()
        return true
    }
}

/** The video starts as soon as it is loaded. */
class VideoPreparedListener(private val activity: EasyWifiConnectToRobotActivity, private val videoView: VideoView) :
    MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // The spinner hides only once the video is ready. A view with this id must be in the
        // activity's layout; otherwise findViewById gives null and this throws.
        activity.findViewById<View>(ViewIds.videoProgressBar).visibility = View.GONE
        videoView.start()
    }
}

/** A tap on the video pauses it or plays it on. */
class VideoClickListener(private val activity: EasyWifiConnectToRobotActivity, private val videoView: VideoView) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val playImage = activity.findViewById<View>(ViewIds.videoPlay)
        // The play image is shown exactly while the video is paused.
        if (videoView.isPlaying) {
            videoView.pause()
            playImage.visibility = View.VISIBLE
        } else {
            videoView.start()
            playImage.visibility = View.GONE
        }
    }
}

/** The video plays again from the start. */
class VideoCompletionListener(private val videoView: VideoView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        // Starting again on completion makes the video loop.
        videoView.start()
    }
}

/** The robot's access point wants a password: the typed one is used to join it. */
class PasswordOkListener(private val activity: EasyWifiConnectToRobotActivity, private val editText: EditText) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The flag is cleared before the SSID check, so even with no SSID the dialog can be shown
        // again.
        EasyWifiConnectToRobotActivity.setPasswordDialogShown(activity, false)
        // If no robot SSID is known, the typed password is dropped and no join starts.
        val ssid = EasyWifiConnectToRobotActivity.getRobotApSsid(activity) ?: return
        EasyWifiConnectToRobotActivity.connectToRobotAp(activity, ssid, editText.text.toString())
    }
}

class PasswordCancelListener(private val activity: EasyWifiConnectToRobotActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancel clears both the flag and the progress, since no join follows.
        EasyWifiConnectToRobotActivity.setPasswordDialogShown(activity, false)
        activity.hideProgress()
    }
}

class NetworkPickerCancelListener(private val activity: EasyWifiConnectToRobotActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = activity.hideProgress()
}

/** The network picked from the scanned ones is joined as the robot's access point. */
class NetworkPickerItemListener(
    private val activity: EasyWifiConnectToRobotActivity,
    private val adapter: ArrayAdapter<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A null entry joins nothing and leaves the progress as it was.
        val ssid = adapter.getItem(which) ?: return
        activity.showProgress()
        EasyWifiConnectToRobotActivity.connectToRobotAp(activity, ssid, null)
    }
}

/** The permission dialog's first button: connect to the robot's network by hand. */
class PermissionRationaleListener(private val activity: EasyWifiConnectToRobotActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = EasyWifiConnectToRobotActivity.openWifiSettingsFor(activity)
}

/** The permission dialog's last button: change the permission in the app's settings. */
class PermissionDeniedListener(private val activity: EasyWifiConnectToRobotActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = EasyWifiConnectToRobotActivity.openAppSettingsFor(activity)
}

/**
 * A single shared object that holds no activity, so it keeps nothing alive.
 */
object ConnectionFailedCancelListener : DialogInterface.OnClickListener {
    /**
     * Only the dialog closes, and the screen stays as it is.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/** The failed-connection dialog's last button: connect to the robot's network by hand. */
class ConnectionFailedRetryListener(private val activity: EasyWifiConnectToRobotActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = EasyWifiConnectToRobotActivity.openWifiSettingsFor(activity)
}
