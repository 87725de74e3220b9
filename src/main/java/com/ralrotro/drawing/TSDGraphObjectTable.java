package com.ralrotro.drawing;

import com.ralrotro.graph.TSGraphObjectTable;

/**
 * The ID table of drawing objects, which the labels' topology calls take.
 */
public class TSDGraphObjectTable extends TSGraphObjectTable
{
}
