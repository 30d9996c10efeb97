package vc

/**
 * The HTTP method of an ApiRequest: the same methods ApiClient sends.
 */
typealias HttpMethod = common.RequestMethod
