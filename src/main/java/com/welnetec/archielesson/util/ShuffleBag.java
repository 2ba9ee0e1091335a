package com.welnetec.archielesson.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * Hands out items in random order without repeats until the bag is used up. Adding num copies of
 * an item weights it num times.
 */
public class ShuffleBag<T>
{
	private ArrayList<T> ShuffleData;
   //to track what nodes have been visited. Only first "cursor" members are open for visiting.
   private int cursor;
   //random number generator
   private Random gen;

	/**
	 * Creates a ShuffleBag holding no data
	 */
	public ShuffleBag()
	{
      cursor = -1;
		ShuffleData = new ArrayList<T>();
      gen = new Random();
	}

   /**
    * Adds an item into the bag num times (at least once)
    * @param item
    * @param num
    */
	public void addToShuffleBag(T item, int num)
	{
      for(int i = Math.max(num,1); i > 0; i--)
         ShuffleData.add(item);
      // Adding reopens every item, including ones already drawn this round.
      cursor = ShuffleData.size() - 1;
	}

	/**
	 * Fetches the next item item from ShuffleBag.
    * @return returns the item removed from the ShuffleBag
    * if ShuffleBag depleted then all items are refilled and shuffled.
	 */
	public T nextShuffle()
	{
      Object temp; //temporary object for swap.

		// The last open item is always at index 0, so it is returned without a draw and a new
		// round begins. On an empty bag, get(0) throws IndexOutOfBoundsException.
		if (cursor < 1) { //reshuffle if bag is depleted
         cursor = ShuffleData.size() - 1;
         return ShuffleData.get(0);
      }
      else {
         // obtains a random position to swap an element from
         //  and to swap it with the current cursor position
         int grab = gen.nextInt(cursor + 1);
         temp = ShuffleData.get(grab);
         ShuffleData.set(grab, ShuffleData.get(cursor)); //swap (cursor,n)
         ShuffleData.set(cursor, (T)temp);
         cursor--;
         return (T)temp; //return swap value
      }

	}

   public int size(){ return ShuffleData.size(); }
}
