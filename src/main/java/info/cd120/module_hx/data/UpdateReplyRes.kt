/*
 * An empty response type for a reply update, with no fields.
 */
package info.cd120.module_hx.data

class UpdateReplyRes
