package com.taldedor.quantro.utils;

/**
 * A position as a quadratic in time, with its real roots cached in ascending order.
 */
public class QuadraticMotion {

	
	/**
	 * Scratch instance for solveDifference. Locking on it keeps concurrent callers from
	 * overwriting each other's coefficients.
	 */
	private static QuadraticMotion sharedInstance = new QuadraticMotion();
	
	/**
	 * Convenience method for finding the roots of the difference between two objects.
	 * @param results	2-double array in which to place results. The
	 * 		first N entries will contain the roots.
	 * @return N where N is the number of real roots, from 0 to 2
	 */
	public static int solveDifference(QuadraticMotion motion1, QuadraticMotion motion2, double[] results) {
		// The roots of motion1 - motion2 are the times at which the two positions are equal.
		// results needs room for 2 entries.
		synchronized (sharedInstance) {
			sharedInstance.setCoefficients(
					motion1.coefficients[0] - motion2.coefficients[0], 
					motion1.coefficients[1] - motion2.coefficients[1], 
					motion1.coefficients[2] - motion2.coefficients[2]);
			
			for (int i=0; i<sharedInstance.getRootCount(); i++)
				results[i] = sharedInstance.getRoot(i);
			return sharedInstance.getRootCount();
		}
	}
	
	/**
	 * Our motion will be expressed in terms of a quadratic function
	 * of time t: coefficients[0] t^2 + coefficients[1] t + coefficients[2].
	 * 
	 * coefficients[2] is the constant term
	 * coefficients[1] is the linear term
	 * coefficients[0] is the quadratic term
	 * 
	 * roots holds the real roots of this quadratic, sorted in
	 * ascending order; rootCount says how many there are.
	 * 
	 */
	double coefficients[] = new double[3];
	double roots[] = new double[2];
	int rootCount;
	
	public QuadraticMotion() {
		
		for (int i=0; i<3; i++)
			coefficients[i] = 0;
		solve();
	}
	
	/**
	 * Given the coefficients of a quadratic, solves for the roots.
	 */
	private void solve() {
		
		// Linear case: b = 2, c = -4 gives the root 2. If b is also 0, no root is reported, even
		// when c is 0.
		if (coefficients[0] == 0) {
			if (coefficients[1] == 0) {
				// No solutions.
				rootCount = 0;
			} else {
				// One solution
				rootCount = 1;
				roots[0] = -coefficients[2] / coefficients[1];
			}
			return;
		}

		// Find the discriminant
		double discriminant = coefficients[1]*coefficients[1] - 4*coefficients[0]*coefficients[2];
		
		if (discriminant < 0) {
			// No real roots.
			rootCount = 0;
			return;
		}
		
		double temp1 = -coefficients[1];
		double temp2 = Math.sqrt(discriminant);
		double temp3 = 2*coefficients[0];
		
		// A zero discriminant gives one double root.
		if (temp2 == 0) {
			rootCount = 1;
			roots[0] = temp1 / temp3;
		} else {
			rootCount = 2;
			double root1 = (temp1 - temp2)/temp3;
			double root2 = (temp1 + temp2)/temp3;
			// min/max keeps the roots ascending, because a negative leading coefficient reverses
			// their order.
			roots[0] = Math.min(root1, root2);
			roots[1] = Math.max(root1, root2);
		}
	}
	
	public double evaluate(double time) {
		// With two roots, the factored form a(t - r0)(t - r1) equals the expanded form.
		if (rootCount == 2)
			return coefficients[0]*(time - roots[0])*(time - roots[1]);
		else
			return coefficients[0]*time*time + coefficients[1]*time + coefficients[2];
	}
	
	public double getRoot(int index) {
		if (index >= rootCount)
			throw new IllegalArgumentException("Not e.");
		
		return roots[index];
	}
	
	public QuadraticMotion setCoefficients(double a, double b, double c) {
		coefficients[0] = a;
		coefficients[1] = b;
		coefficients[2] = c;
		solve();
		return this;
	}
	
	/**
	 * Copies the cached roots directly instead of solving again.
	 */
	public QuadraticMotion copyFrom(QuadraticMotion other) {
		for (int i=0; i<3; i++)
			coefficients[i] = other.coefficients[i];
		for (int i=0; i<2; i++)
			roots[i] = other.roots[i];
		rootCount = other.rootCount;
		return this;
	}
	
	public boolean hasCurvature() {
		return coefficients[0] != 0;
	}
	
	//TODO: Test this function
	public double vertex() {
		// Time of the extremum, -b / 2a. Example: a = 1, b = -4 gives 2. With a = 0 the double
		// division gives infinity or NaN.
		return -coefficients[1] / (2*coefficients[0]);
	}
	
	/**
	 * Given some of the motion's characteristics, sets up a QuadraticMotion
	 * function.
	 * 
	 * 
	 * @param acceleration
	 * @param root1
	 * @param root2
	 */
	public QuadraticMotion setFromRoots(double acceleration, double root1, double root2) {
		// The leading coefficient is acceleration / 2, since the second derivative of a t^2 is 2a.
		// Example: acceleration 2 with roots 1 and 3 gives t^2 - 4t + 3.
		if (acceleration == 0 || root1 == root2) {
			if (acceleration == 0) {
				throw new IllegalArgumentException("Must provide nonzero acceleration");
			}
			
			rootCount = 1;
			roots[0] = root1;
			roots[1] = root1;
			coefficients[0] = acceleration / 2.0;
			coefficients[1] = coefficients[0]*(-2*root1);
			coefficients[2] = coefficients[0]*(root1)*(root1);
		} else {
			rootCount = 2;
			roots[0] = Math.min(root1, root2);
			roots[1] = Math.max(root1, root2);
			coefficients[0] = acceleration / 2.0;
			coefficients[1] = coefficients[0]*(-root1 - root2);
			coefficients[2] = coefficients[0]*(root1)*(root2);
		}
		return this;
	}
	
	public double getAcceleration() {
		return coefficients[0];
	}
	
	/**
	 * Given an acceleration and the position value at the extremum,
	 * as well as the location of the first root, creates a corresponding quadratic
	 * motion.
	 * 
	 * @param acceleration
	 * @param positionValForExtremum
	 * @param locationForRoot
	 */
	public QuadraticMotion setFromOptimum(double acceleration, double positionValForExtremum, double locationForRoot) {
		if (acceleration == 0) {
			throw new IllegalArgumentException("Must provide nonzero acceleration");
		}
		//acceleration and positionValForExtremum must have different signs
		if ( positionValForExtremum != 0 && !((acceleration > 0) ^ (positionValForExtremum > 0)) ) {
			throw new IllegalArgumentException("Acceleration and optimum must have opposite signs");
		}
		
		if (positionValForExtremum == 0) {
			// Deal with this as we would one with a double root.
			return setFromRoots(acceleration, locationForRoot, locationForRoot);
		} else {
			
			// This version is more annoying. The simple one will be that
			// the intercept term is positionValForExtremum and the linear term is 0.
			coefficients[0] = acceleration / 2.0;
			coefficients[1] = 0;
			coefficients[2] = positionValForExtremum;
			
			solve();
			
			// OK now shift so that we start at locationForRoot
			roots[1] += (locationForRoot - roots[0]);
			roots[0] = locationForRoot;
			
			// now set the coefficients from the positions
			coefficients[1] = coefficients[0]*(-roots[0] - roots[1]);
			coefficients[2] = coefficients[0]*(roots[0])*(roots[1]);
			
			return this;
		}
	}
	public int getRootCount() {
		return rootCount;
	}
}
