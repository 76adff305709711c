/*
 * Declares an empty Application subclass that adds nothing to Application's own behavior.
 */
package ixrabex.dalrenix.actividades;

import android.app.Application;

public class DalrenixApp extends Application {
}
