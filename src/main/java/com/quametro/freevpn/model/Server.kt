/*
 * Describes one selectable server: the list shows its name, and config is handed to the VPN
 * service as the core's config.
 */
package com.quametro.freevpn.model

class Server(val name: String, val config: String)
