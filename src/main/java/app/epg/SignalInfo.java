/*
 * Node of XmlSimpleParser kind 6 (the receiver's tuner signal answer): e2snr, e2ber and e2acg are
 * read and checked but not kept, so the node carries no values.
 */
package app.epg;

public final class SignalInfo {
}
