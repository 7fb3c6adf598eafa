package us.zoom.proguard

/**
 * The header a [ChatHeaderAdapter] shows above its rows.
 */
class ChatHeaderConfig(val title: CharSequence)
