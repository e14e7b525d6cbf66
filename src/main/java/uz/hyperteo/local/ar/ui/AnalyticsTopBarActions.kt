/*
 * Adds two icon buttons to a top bar row, each opening one analysis view. Each button only sets
 * its own shared flag to true, and nothing here sets the flags back to false.
 */
package uz.hyperteo.local.ar.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import uz.hyperteo.local.ar.R

/**
 * The RowScope receiver means this can only be called inside a Row, such as a top bar's actions
 * slot.
 */
@Composable
internal fun RowScope.analyticsTopBarActions(
    showDetailedAnalysis: MutableState<Boolean>,
    showUnprofitableAnalysis: MutableState<Boolean>
) {
    // Detailed Analysis button
    IconButton(onClick = { showDetailedAnalysis.value = true }) {
        Icon(Icons.Filled.List, contentDescription = stringResource(R.string.detailed_analysis))
    }
    // Unprofitable Analysis button
    IconButton(onClick = { showUnprofitableAnalysis.value = true }) {
        Icon(Icons.Filled.BarChart, contentDescription = stringResource(R.string.unprofitable_products))
    }
}
