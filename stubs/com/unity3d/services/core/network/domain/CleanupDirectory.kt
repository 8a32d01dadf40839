// Stand-in for Unity Ads' CleanupDirectory: built with no arguments by CleanupDirectoryFactory.
package com.unity3d.services.core.network.domain

class CleanupDirectory
