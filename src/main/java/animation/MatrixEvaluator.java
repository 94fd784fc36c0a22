/*
 * Animates a Matrix by blending each of its nine values linearly between the start and end
 * matrices.
 */
package animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {

  public final float[] startValues = new float[9];
  public final float[] endValues = new float[9];
  /**
   * Reused on every evaluate call, so the returned Matrix is overwritten next frame; callers that
   * keep it must copy it.
   */
  public final Matrix resultMatrix = new Matrix();

  @Override
  public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
    startValue.getValues(startValues);
    endValue.getValues(endValues);
    for (int i = 0; i < 9; i++) {
      float diff = endValues[i] - startValues[i];
      endValues[i] = startValues[i] + (diff * fraction);
    }
    resultMatrix.setValues(endValues);
    return resultMatrix;
  }
}
