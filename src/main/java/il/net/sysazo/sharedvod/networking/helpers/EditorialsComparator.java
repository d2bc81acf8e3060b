/*
 * Orders Editorial objects by their ids in ascending natural order.
 */
package il.net.sysazo.sharedvod.networking.helpers;

import il.velriza.tricom.networking.Pojo.Editorial;

import java.util.Comparator;

public class EditorialsComparator implements Comparator<Editorial> {
    @Override
    public int compare(Editorial o1, Editorial o2) {
       // Throws NullPointerException when o1's id is null.
       return o1.getId().compareTo(o2.getId());
    }
}
