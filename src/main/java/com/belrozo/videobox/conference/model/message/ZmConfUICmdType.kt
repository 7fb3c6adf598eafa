package com.belrozo.videobox.conference.model.message

/** The conference's UI command types. */
enum class ZmConfUICmdType { USER_EVENTS, USER_STATUS_CHANGED, USERS_STATUS_CHANGED, CONF_CMD_STATUS_CHANGED }
