/*
 * Stand-in for the platform around this library: a write-back rule's link-set item.
 */
package kd.bos.entity;

public class LinkSetItemElement {
}
