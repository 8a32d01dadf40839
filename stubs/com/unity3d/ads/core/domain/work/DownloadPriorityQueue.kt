// Stand-in for Unity Ads' DownloadPriorityQueue: built with no arguments by DownloadPriorityQueueFactory.
package com.unity3d.ads.core.domain.work

class DownloadPriorityQueue
