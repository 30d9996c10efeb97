package vc

/**
 * Where a download is answered from (the same sources as requests).
 */
typealias Scheduler = RequestSource
