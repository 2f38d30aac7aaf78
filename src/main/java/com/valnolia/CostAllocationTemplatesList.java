/*
 * Holds every cost allocation template as child nodes of one XML file, reached through a single
 * shared instance. getPointer reads the file again on each call before returning that instance.
 * The list and edit methods work on the nodes in memory; nothing here writes the file.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

class CostAllocationTemplatesList extends XMLFile
{
    /**
     * The constructor is private, so this field is the only instance.
     */
    static CostAllocationTemplatesList catf = new CostAllocationTemplatesList();

    private CostAllocationTemplatesList()
    {
        super(new ParseXML("CostAllocationTemplates"), "CostAllocationTemplates.xml");
    }

    public static CostAllocationTemplatesList getPointer()
    {
        catf.readFile();
        return catf;
    }

    /**
     * Keyed by name in a TreeMap, so results are sorted by name; templates sharing a name keep
     * only the last one found.
     */
    public TreeMap<String, CostAllocationTemplate> getTemplateList()
    {
        TreeMap<String, CostAllocationTemplate> retval = new TreeMap<String, CostAllocationTemplate>();
        ArrayList<ParseXML> tnodes = findOccurancesOf("CostAllocationTemplate", new ArrayList<ParseXML>());

        for (ParseXML tnode : tnodes)
        {
            retval.put(tnode.getNodeParm("name"), new CostAllocationTemplate(tnode));
        }

        return retval;
    }

    public void addTemplate(String name, HashMap<String, Double> valuesMap)
    {
        CostAllocationTemplate cat = new CostAllocationTemplate(new ParseXML("CostAllocationTemplate"));
        cat.setName(name);
        cat.setPctsList(valuesMap);
        // The new node is appended to the root's children, so the next getTemplateList call
        // includes it.
        getChildren().addSubNode(cat.node);
    }

    /**
     * Changes reach this list only if cat wraps a node of this tree, as those from getTemplateList
     * or addTemplate do.
     */
    public void updateTemplatePcts(CostAllocationTemplate cat, HashMap<String, Double> valuesMap)
    {
        cat.setPctsList(valuesMap);
    }

    public void renameTemplate(CostAllocationTemplate cat, String name)
    {
        cat.setName(name);
    }

    public void deleteTemplate(CostAllocationTemplate cat)
    {
        getChildren().removeNode(cat.node);
    }
}
