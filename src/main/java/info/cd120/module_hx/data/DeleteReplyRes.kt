/*
 * Declares a class with no members, so instances carry no data and compare by identity.
 */
package info.cd120.module_hx.data

class DeleteReplyRes
