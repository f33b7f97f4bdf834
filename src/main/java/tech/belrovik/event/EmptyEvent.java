/*
 * A class with no fields or methods, so an instance carries only its type.
 */
package tech.belrovik.event;

public class EmptyEvent {
}
