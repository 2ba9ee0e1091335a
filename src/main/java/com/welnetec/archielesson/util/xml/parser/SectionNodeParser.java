/*
 * Parses a LessonSection XML into an ordered list of nodes, choosing a limited, seeded random
 * subset from each RandomNodes group and splicing it in where a node of type "Random" stands. The
 * parse listeners share one reusable xmlNode that is copied and cleared as each node ends.
 * Randomize then shuffles and trims each group, using per-group seeds stored in
 * homepageProgressUtil so the selection repeats across runs. The seeded groups then replace the
 * stubs in the main list. Reshuffle reruns the same step on the same list.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.xml.sax.Attributes;

public final class SectionNodeParser extends AndroidSaxXMLParser{
    /**
     * One limit per RandomNodes group, in document order; 0 means the group is neither shuffled
     * nor trimmed.
     */
    public List<Integer> _randomize = new ArrayList<Integer>();
    /**
     * Read from the Nodes element's totaltasks attribute; it stays 0 when the attribute is absent
     * or empty.
     */
    public int scoreTotalCount = 0;
    private List<xmlNode> nodes = new ArrayList<xmlNode>();
    //multiple random nodes
    public List<List<xmlNode>> randomNodes = new ArrayList<List<xmlNode>>();

    public SectionNodeParser(String xmlUrl, Context c) throws IOException {
        super(xmlUrl, c);
    }

    public List<xmlNode> parse() {
        // A single scratch node is reused for every element; the end listeners store a copy and
        // then clear it, so stored entries are independent.
        final xmlNode currentNode = new xmlNode("");
        final RootElement root = new RootElement("LessonSection");
        Element Nodes = root.getChild("Nodes");
        StartElementListener section_start_listener = new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
            	if (attributes.getValue("totaltasks") != null && !attributes.getValue("totaltasks").equals(""))
            		scoreTotalCount = Integer.parseInt(attributes.getValue("totaltasks"));
            }
        };
        Nodes.setStartElementListener(section_start_listener);

        Element node = root.getChild("Nodes").getChild("Node");

       node.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentNode.myInstructions = attributes.getValue("instructions");
                currentNode.myName = attributes.getValue("type");
                currentNode.setAttributes(attributes);
            }
        });

        node.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentNode.myData = body;
                // The node is added only after its body text arrives, so that attributes from the
                // start tag and text from the body are combined in one entry.
                nodes.add(currentNode.copy());
                currentNode.clear();
            }
        });

        Element RandomLimit = root.getChild("RandomNodes");
        RandomLimit.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attr) {
            	if (randomNodes == null)
            		randomNodes = new ArrayList<List<xmlNode>>();
            	
            	// A new group is opened per RandomNodes element, and its limit is added alongside,
            	// so _randomize and randomNodes keep the same indices.
            	randomNodes.add(new ArrayList<xmlNode>());
            	
                if (attr.getValue("limit") != null)
                    _randomize.add(Integer.parseInt(attr.getValue("limit")));
                else
                	_randomize.add(0);
            }
        });

        final Element randomNode = root.getChild("RandomNodes").getChild("Node");
        randomNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentNode.myName = attributes.getValue("type");
                currentNode.myInstructions = attributes.getValue("instructions");
                Log.d("myinst", currentNode.myInstructions);
                currentNode.setAttributes(attributes);
            }
        });

        randomNode.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentNode.myData = body;
                // Nodes always go into the most recently opened group, the one whose RandomNodes
                // element encloses them.
                List<xmlNode> newNodes = randomNodes.get(randomNodes.size() - 1);
                newNodes.add(currentNode.copy());
                currentNode.clear();
            }
        });

        try {
            Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The list is returned after random groups have been chosen and spliced in; it is the same
        // list object that Reshuffle later edits.
        Randomize(nodes);
        return nodes;

    }

    //public methods: Reshuffle
    public List<xmlNode> Reshuffle(){
        // Runs Randomize again on the list the first pass already rewrote, and returns that same
        // list object.
        Randomize(nodes);
        return nodes;
    }



    /**
     * Seeds live in homepageProgressUtil under RANDOM_SEED0, RANDOM_SEED1, and so on. When fewer
     * keys exist than groups, every key from 0 up is added and reset to 0, which forces fresh
     * seeds.
     */
    private void Randomize(List<xmlNode> nodes){
    	//ensure the seeds are already initialized
    	if (homepageProgressUtil.RANDOM_SEEDS.size() < _randomize.size())
    		for (int itr = 0; itr < _randomize.size(); itr++){
    			homepageProgressUtil.RANDOM_SEEDS.add("RANDOM_SEED" + String.valueOf(itr));
    			homepageProgressUtil.setInt("RANDOM_SEED" + String.valueOf(itr), 0);
    		}

        for (int i = 0; i < _randomize.size(); i++) {
            if (_randomize.get(i) > 0) {
                int randSeed = 0;
                Random randomSeed = new Random();

                // A stored seed of 0 means unset, so a new seed from 0 to 999 is drawn and saved.
                // If the draw is itself 0, the next run draws again.
                if (homepageProgressUtil.getInt("RANDOM_SEED" + String.valueOf(i)) == 0){
                    randSeed = randomSeed.nextInt(1000);
                    homepageProgressUtil.setInt("RANDOM_SEED" + String.valueOf(i), randSeed);
                }
                else
                    randSeed = homepageProgressUtil.getInt("RANDOM_SEED" + String.valueOf(i));

                // A fixed seed gives the same swap sequence each run, so a learner sees the same
                // subset until the stored seed changes.
                Random rand = new Random(randSeed);

                for (int j = 0; j < _randomize.get(i); j++) {
                    // Each of the first limit positions is swapped with a random position anywhere
                    // in the group. nextInt throws on an empty group, and a limit above the group
                    // size makes the swap index go out of range.
                    int randomPosition = rand.nextInt(randomNodes.get(i).size());
                    Collections.swap(randomNodes.get(i), j, randomPosition);
                }

                // delete remaining nodes
                int nodeSize = randomNodes.get(i).size();

                // Trims the group down to its first limit entries. For example, 5 nodes with limit
                // 2 remove the last element 3 times, leaving the 2 nodes that were swapped to the
                // front.
                for (int k = _randomize.get(i); k < nodeSize; k ++) {
                	randomNodes.get(i).remove(randomNodes.get(i).size() - 1);
                }
            }
        }

        //replace random nodes with pointers to every random class nodes
        int randomSectionIndex = 0;
        for (int a = 0; a < nodes.size(); a++) {
            // myName is the node's type attribute; the nth "Random" stub, compared
            // case-insensitively, takes the nth RandomNodes group.
            if(nodes.get(a).myName.equalsIgnoreCase("Random")){
                xmlNode randomStub = nodes.remove(a);
                for (int o = 0; o < randomNodes.get(randomSectionIndex).size(); o++){
                    xmlNode newNode = randomNodes.get(randomSectionIndex).get(o);
                    // The stub's name, displayOrder and critical attributes are copied onto each
                    // chosen node, so the inserted nodes take the stub's place in the section.
                    if (randomStub.myAttributes.containsKey("name")) {newNode.myAttributes.put("name", randomStub.myAttributes.get("name"));}
                    if (randomStub.myAttributes.containsKey("displayOrder")) {newNode.myAttributes.put("displayOrder", randomStub.myAttributes.get("displayOrder"));}
                    if (randomStub.myAttributes.containsKey("critical")) {newNode.myAttributes.put("critical", randomStub.myAttributes.get("critical"));}
                    // Nodes are inserted at the stub's position in order. For example, [A, Random,
                    // B] with group [X, Y] becomes [A, X, Y, B].
                    nodes.add(a + o,  newNode);
                }
                randomSectionIndex++;
            }
        }
    }

    @Override
    public void Deconstruct() {
        // Every collection is cleared and nulled before the parent teardown, with inner random
        // groups cleared first.
        if (_randomize != null) {_randomize.clear(); _randomize = null;}
        if (nodes != null) {nodes.clear(); nodes = null;}

        if (randomNodes != null) {
            for (List<xmlNode> node : randomNodes){
                node.clear();
            }
            randomNodes.clear(); randomNodes = null;
        }
        super.Deconstruct();
    }
}
