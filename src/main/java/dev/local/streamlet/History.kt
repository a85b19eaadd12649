/*
 * Declares History as one shared JsonStore kept in history.json.
 */
package dev.local.streamlet

object History : JsonStore("history.json", 200)
