package com.belrozo.videobox.conference.context

/** The kind of UI a conference command handler belongs to. */
enum class ZmUISessionType { Dialog }
