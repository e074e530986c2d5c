/*
 * Holds the decrypted app config as Gson parses it: the ad ids and the server list.
 */
package com.quametro.freevpn.model

class ConfigModel(val app: App, val servers: List<Server>)
