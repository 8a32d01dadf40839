/*
 * Singleton factory with no dependencies; every invoke constructs a separate DownloadPriorityQueue
 * instance.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.work.DownloadPriorityQueue

internal object DownloadPriorityQueueFactory : Function0<DownloadPriorityQueue> {
    override fun invoke(): DownloadPriorityQueue =
        DownloadPriorityQueue()
}
