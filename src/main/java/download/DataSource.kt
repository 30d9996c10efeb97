package download

/**
 * Where a download is fetched from (the request sources of vc).
 */
typealias DataSource = vc.RequestSource
