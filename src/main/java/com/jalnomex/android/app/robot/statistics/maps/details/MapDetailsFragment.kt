/*
 * Shows one cleaning's map image, fetched from the robot server and decoded from base64 into a
 * bitmap. When its view is created it shows the newest map and registers for the selection result,
 * so each later selection replaces the image. Every fetch runs on a main-thread scope that is
 * cancelled when the fragment is destroyed.
 */
package com.jalnomex.android.app.robot.statistics.maps.details

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.davemorrissey.labs.subscaleview.ImageSource
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.statistics.maps.details.view.NeatoStaticMapImageView
import com.jalnomex.android.clients.nucleo.NucleoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * The map of a cleaning of the robot (argument "ROBOT"), from its robot server: the newest
 * cleaning's, or the one the statistics beside it select (fragment result CLEANING_SELECTED with
 * the cleaning's "ID").
 */
class MapDetailsFragment : Fragment() {
    private val nucleo = KoinJavaComponent.get(NucleoRepository::class.java)
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered against the view's lifecycle, so results stop arriving once the view is
        // destroyed; a missing "ID" asks for the newest map.
        parentFragmentManager.setFragmentResultListener(CLEANING_SELECTED, viewLifecycleOwner) { _, result -> showMap(result.getString("ID")) }
        reloadMap()
    }

    /** Shows the newest cleaning's map. */
    fun reloadMap() = showMap(null)

    private fun showMap(id: String?) {
        // Without a "ROBOT" argument nothing loads, but requireArguments still throws when the
        // fragment has no arguments at all.
        val robot = requireArguments().getParcelable<Robot>("ROBOT") ?: return
        scope.launch {
            // A reply without data returns early and leaves the map shown before.
            val image = nucleo.getCleaningMap(robot, id).data?.optString("image") ?: return@launch
            val bytes = Base64.decode(image, Base64.DEFAULT)
            // The view can already be gone when the fetch completes; then nothing is drawn.
            view?.findViewById<NeatoStaticMapImageView>(R.id.mapImage)?.setImage(ImageSource.bitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope for good, ending any fetch still running.
        scope.cancel()
    }

    companion object {
        /**
         * Result key shared with MapStatisticsPresenterImpl, which sends the tapped day's cleaning
         * id under "ID".
         */
        const val CLEANING_SELECTED = "CLEANING_SELECTED"
    }
}
