package com.mellezo.samplecode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ThrillpicPlayerActivity extends ThrillpicActivity
{
    protected ArrayList<PlayableItem> mPlayableItems = new ArrayList<PlayableItem>();
    protected PlayableItem mPlayableItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // get the item to play and the list it belongs to
        mPlayableItem = (PlayableItem) intent.getSerializableExtra("com.mellezo.samplecode.PLAYABLE_ITEM");
        mPlayableItems = (ArrayList<PlayableItem>) intent.getSerializableExtra("com.mellezo.samplecode.PLAYABLE_LIST");
    }

    /**
     * This function finds the current item in the list and returns the item before or after it,
     * or the current item if there is no previous or next item to return.
     *
     * @param bPrev
     * @param bNext
     * @return
     */
    protected PlayableItem getNextOrPrevItemFromList(boolean bPrev, boolean bNext)
    {
        if ((!bPrev) && (!bNext))
        {
            // neither is requested, just return the same item we started with
            return mPlayableItem;
        }

        // search the array list for the item that we started with, if it isn't
        // found or there's nothing before or after it, return the same item
        int nIndex = findCurrentItemPos();
        if (nIndex < 0)
        {
            return mPlayableItem;
        }

        if (bPrev)
        {
            nIndex--;
        }
        else
        {
            nIndex++;
        }
        if (nIndex < 0)
        {
            return mPlayableItem;
        }
        if (nIndex >= mPlayableItems.size())
        {
            return mPlayableItem;
        }

        return mPlayableItems.get(nIndex);
    }

    protected int findCurrentItemPos()
    {
        for (int i = 0; i < mPlayableItems.size(); i++)
        {
            if (mPlayableItems.get(i).path.equals(mPlayableItem.path))
            {
                // match, stop looking
                return i;
            }
        }

        return -1;
    }

    protected void setPrevNextVisibility(int resID, int prevID, int nextID)
    {
        ViewGroup layoutPrevNext = (ViewGroup) findViewById(resID);
        if (layoutPrevNext == null)
        {
            return;
        }

        View buttonPrev = layoutPrevNext.findViewById(prevID);
        View buttonNext = layoutPrevNext.findViewById(nextID);

        if (mPlayableItems.size() < 2)
        {
            // with a single item no previous or next button is required
            buttonPrev.setVisibility(View.INVISIBLE);
            buttonNext.setVisibility(View.INVISIBLE);
            return;
        }

        // show the buttons depending on the position of the current item
        int nIndex = findCurrentItemPos();
        if (nIndex <= 0)
        {
            // deactivate prev, activate next button
            buttonNext.setVisibility(View.VISIBLE);
            buttonPrev.setVisibility(View.INVISIBLE);
        }
        else if (nIndex >= mPlayableItems.size() - 1)
        {
            // deactivate next, activate prev button
            buttonNext.setVisibility(View.INVISIBLE);
            buttonPrev.setVisibility(View.VISIBLE);
        }
        else
        {
            buttonPrev.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.VISIBLE);
        }
    }
}
