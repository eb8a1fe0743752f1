package com.pelronix.reilcrm.helper

/**
 * Date helper of the notification list adapter, which makes one but calls nothing on it.
 */
class TKDateHelper
