/*
 * Wraps one CostAllocationTemplate XML node, keeping its name in the node's "name" parameter and
 * its percentages in the node's data text. The percentages are stored as one "code<TAB>value" line
 * per entry, written by setPctsList and parsed back by getPctsList.
 */
package com.valnolia;

import java.util.HashMap;

class CostAllocationTemplate
{
    ParseXML node;

    public CostAllocationTemplate(ParseXML input)
    {
        node = input;
    }

    public String toString()
    {
        return node.getNodeParm("name");
    }

    public void setName(String name)
    {
        node.setNodeParm("name", name);
    }

    /**
     * Replaces the whole data text; line order follows HashMap iteration, so it is unspecified.
     */
    public void setPctsList(HashMap<String, Double> valuesMap)
    {
        StringBuilder sb = new StringBuilder();

        for (String code : valuesMap.keySet())
        {
            sb.append(code).append("\t");
            sb.append(Global.precisionFormat.format(valuesMap.get(code))).append("\n");
        }

        node.dataValue = sb.toString();
    }

    public HashMap<String, Double> getPctsList()
    {
        HashMap<String, Double> retval = new HashMap<String, Double>();

        String data = node.dataValue;
        // For example "A\t12.5\nB\tx\n" gives A=12.5 and B=0.0, because an unparsable value stays
        // 0.
        String[] lines = data.split("\n");

        for (String line : lines)
        {
            String[] pair = line.split("\t");

            // Lines with no tab, including the single empty line from empty data, are skipped; for
            // a repeated code the last line wins.
            if (pair.length > 1)
            {
                double d = 0;
                
                try
                {
                    d = Double.parseDouble(pair[1]);
                }
                catch (Exception e)
                {
                }
                
                retval.put(pair[0], d);
            }
        }

        return retval;
    }
}
