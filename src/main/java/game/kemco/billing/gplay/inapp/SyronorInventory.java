/*
 * Parses a comma-separated inventory string into a map from SKU to quantity, then answers lookups
 * on that map. An input that is empty, or whose first entry contains ERR, yields an empty
 * inventory.
 */
package game.kemco.billing.gplay.inapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyronorInventory {

    private Map<String, Integer> items = new HashMap<String, Integer>();

    /**
     * コンストラクタ
     */
    public SyronorInventory(String str){
        String[] foo = str.split(",");
        Log.i("SyronorInventory", "foo.length: "+ Integer.toString(foo.length));
        Log.i("SyronorInventory", "items[0].equals: "+foo[0]);

        // Each entry is split on '='. The first piece is the key and the third is parsed as the
        // quantity, so 'a=x=2,b=y=0' gives {a=2, b=0}.
        if ( foo.length > 0 && !foo[0].equals("") && !foo[0].contains("ERR") ){
            for (String item : foo ){
                String[] bar = item.split("=");
                if (bar.length > 0 && !bar[0].equals("")) {
                    // A repeated key keeps the last quantity seen.
                    items.put(bar[0], Integer.parseInt(bar[2]));
                }
            }

        }

        Log.i("SyronorInventory", "mInventory: "+ items.toString());

    }
    public boolean hasSku(String sku){
        return items.containsKey(sku);
    }
    public String[] getSkus(){
        ArrayList<String> skulist = new ArrayList<String>();
        Iterator<Map.Entry<String, Integer>> iter = items.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
            skulist.add((String) entry.getKey());
        }
        return (String[])skulist.toArray(new String[0]);
    }

    public Integer getQuantity(String sku){
        return items.get(sku);
    }

    /**
     * A quantity of zero counts as not owned: with {a=2, b=0} only a is returned. HashMap
     * iteration makes the array order unspecified.
     */
    public String[] getOwnedSkus() {
        ArrayList<String> ownedSkus = new ArrayList<String>();
        Iterator<Map.Entry<String, Integer>> iter = items.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
            if (entry.getValue() != 0) {
                ownedSkus.add((String) entry.getKey());
            }
        }
        return (String[])ownedSkus.toArray(new String[0]);
    }

    public boolean isEmpty(){
        return items.size() == 0;
    };

    /**
     * Applies the same zero rule as getOwnedSkus to one SKU.
     */
    public boolean isPurchased(String sku){
        return items.get(sku) != 0;
    }
}
