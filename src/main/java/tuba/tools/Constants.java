/*
 * Empty final holder class that declares no constants or members.
 */
package tuba.tools;

public final class Constants {
}
