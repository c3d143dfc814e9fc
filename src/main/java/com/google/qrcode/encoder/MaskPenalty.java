/*
 * Scores a matrix by its long runs of equal cells, and checks whether a stretch of a row or column
 * holds any dark cell. It reads ByteMatrix's array as [row][column].
 */
package com.google.qrcode.encoder;

/**
 * Suite of methods to compute the penalty score for a Byte Matrix.
 */
final class MaskPenalty {

  /* every run of five or more equal cells in a line adds (length - 5) + 3 */
  static int computeRunPenalty(ByteMatrix matrix, boolean HORIZONTAL) {
    // When HORIZONTAL is true, each row is scanned along its columns; otherwise each column is
    // scanned along its rows.
    int SIZE = HORIZONTAL ? matrix.height : matrix.width;
    int LOOP = HORIZONTAL ? matrix.width : matrix.height;
    byte[][] arr = matrix.array;
    int penalty = 0;
    for (int s = 0; s < SIZE; s++) {
      // val starts at -1, so the first cell begins a new run unless that cell is itself -1.
      byte val = -1;
      int curr = 0;
      for (int i = 0; i < LOOP; i++) {
        byte cell = HORIZONTAL ? arr[s][i] : arr[i][s];
        if (cell == val) { 
          curr++;
        } else { 
          // A run is scored when it ends, and again after the loop for a run that reaches the
          // edge. A run of 7 adds (7-5)+3 = 5, while a run of 4 adds nothing.
          if (curr >= 5) penalty += (curr-5)+3;
          curr = 1;  
          val = cell;
        }
      }
      if (curr >= 5) penalty += (curr-5)+3;
    }
    return penalty;
  }

  /* true if no cell of the row in [from, to) is dark */
  static boolean isWhiteHorizontal(byte[] row, int from, int to) {
    boolean white = true;
    for (; from < to; from++) {
      // Indices outside the row are skipped, so cells past either edge count as white. Only the
      // value 1 counts as dark.
      if (from >= 0 && from < row.length && row[from] == 1) {
        white = false;
        break;
      }
    }
    return white;
  }

  /* true if no cell of the column in rows [from, to) is dark */
  static boolean isWhiteVertical(byte[][] arr, int col, int from, int to) {
    boolean white = true;
    for (; from < to; from++) {
      if (from >= 0 && from < arr.length && arr[from][col] == 1) {
        white = false;
        break;
      }
    }
    return white;
  }

}
