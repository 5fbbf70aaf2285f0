package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.whiteboardsharedlet.Board.Participant;

import org.junit.After;

/** A test on one example host session that alice and bob have joined. */
abstract class TwoParticipants
{
    final Board board = new Board();
    final Participant alice = board.join("alice");
    final Participant bob = board.join("bob");

    @After
    public void close()
    {
        board.close();
    }
}
