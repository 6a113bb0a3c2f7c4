/*
 * Usable directly as an Rx error callback; logs each error under the leaderboard view model's tag.
 */
package com.gallarix.cryptocyrrency.ui.leader_board

import com.gallarix.cryptocyrrency.util.log.MyLog

internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        MyLog.error(LeaderBoardViewModel.TAG, error)
    }
}
