package com.quaririo.thaistartaxi.dummy;

/**
 * The item type the list fragments' OnListFragmentInteractionListener interfaces pass to their
 * host.
 */
public class DummyContent {

    public static class DummyItem {
    }
}
