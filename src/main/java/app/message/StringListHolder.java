/*
 * Mutable holder for a public list of strings, starting as an empty ArrayList.
 */
package app.message;

import java.util.ArrayList;
import java.util.List;

public class StringListHolder {
    public List<String> items=new ArrayList<>();
}
