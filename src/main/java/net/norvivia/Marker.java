/*
 * Empty interface; implementing it adds no methods or behavior.
 */
package net.norvivia;

public interface Marker {

}
