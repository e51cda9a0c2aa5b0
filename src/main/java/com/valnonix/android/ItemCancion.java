/*
 * Static fields hold the latest song's title, performer, time and category, shared by every
 * reference.
 */
package com.valnonix.android;

public class ItemCancion {

    public static String titulo;
    public static String interprete;
    public static String hora;
    public static String categoria;
}
