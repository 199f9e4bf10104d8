// Stands in for the B4A runtime's layout variant values, which the designer scripts are handed.
package anywheresoftware.b4a.keywords;

public class LayoutValues {
}
