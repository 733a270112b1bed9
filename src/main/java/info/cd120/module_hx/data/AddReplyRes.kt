/*
 * Declares a class with no properties, constructor parameters or methods.
 */
package info.cd120.module_hx.data

class AddReplyRes
