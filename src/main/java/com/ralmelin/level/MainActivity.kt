/*
 * Hosts the level screen: one LevelViewModel, obtained through viewModels() so it survives
 * recreation such as rotation, is passed to MainLevelScreen inside AppTheme, and the activity
 * forwards its resume and pause to that model.
 */
package com.ralmelin.level

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.ralmelin.level.ui.LevelViewModel
import com.ralmelin.level.ui.screens.MainLevelScreen
import com.ralmelin.level.ui.theme.AppTheme

class MainActivity : ComponentActivity() {

    private val viewModel: LevelViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                MainLevelScreen(viewModel)
            }
        }
    }

    // The sensor listens only while the screen is in front.
    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, so each resume is matched by one pause.
        viewModel.onPause()
    }
}
