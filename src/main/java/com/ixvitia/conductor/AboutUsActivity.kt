/*
 * Shows the installed version name and the new-version notice, whose visibility tracks
 * AboutUsViewModel's flag for as long as this activity is alive.
 */
package com.ixvitia.conductor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.ixvitia.conductor.viewmodel.AboutUsViewModel

class AboutUsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        val viewModel = viewModel(AboutUsViewModel::class.java)
        findViewById<TextView>(R.id.version).text = BuildConfig.VERSION_NAME
        val newVersion = findViewById<TextView>(R.id.new_version)
        // GONE rather than INVISIBLE, so the hidden notice takes no room in the layout.
        viewModel.newVersionTxtVisibilityFlagLiveData.observe(this) { newVersion.visibility = if (it) View.VISIBLE else View.GONE }
    }
}
