package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.SimpleCompoundComparable;

import de.norvovex.pmkernel.Customer;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.OldTimeBit;
import de.norvovex.pmkernel.Project;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * This class can be used to obtain the assessable time for
 * time bits, which may not exceed a daily maximum.
 */
public class AssessableTimeRestrictions {
   
   /**
    * Both modes run calculateDistributed: EVEN builds an EvenDistribution per category and
    * PROPORTIONAL a ProportionalDistribution. Any other mode, including the default 0, makes
    * calculate throw.
    */
   public static final byte MODE_EVEN = 1;
   public static final byte MODE_PROPORTIONAL = 2;
   
   /**
    * With NORM_DAY_ALONE only the first customer found is kept; any other value collects every
    * customer. normalizeMode must be set before calculate, since equals is called on it.
    */
   public static final String NORM_DAY_CUSTOMER = "1";
   public static final String NORM_DAY_ALONE = "2";

   private static Logger logger = Logger.getLogger("bsm.application.Application");

   /**
    * input maps each bit to its time; inputOrdered keys are insertion indices 0, 1, 2, and so on,
    * keeping the order in which add was called.
    */
   private Map<OldTimeBit, Double> input = new HashMap<OldTimeBit, Double>();
   private SortedMap<Integer, OldTimeBit> inputOrdered = new TreeMap<Integer, OldTimeBit>();
   private Map<OldTimeBit, Double> output = new HashMap<OldTimeBit, Double>();
   private double maxHours;
   private byte mode;
   private String normalizeMode;
   private ValueList preferedOccupationsForNormalization;

   public AssessableTimeRestrictions() {
   }

   public byte getMode() {
      return mode;
   }

   public void setMode(byte mode) {
      this.mode = mode;
   }

   /**
    * Returns StandardDay in formation of double, f.e. 7.0 for
    * a StandardDay of 7 hours.
    * @return StandardDay
    */
   public double getMaxHours() {
      return maxHours;
   }

   /**
    * Sets StandardDay in formation of double, f.e. 7.0 for
    * a StandardDay of 7 hours.
    * @param maxHours StandardDay
    */
   public void setMaxHours(double maxHours) {
      this.maxHours = maxHours;
   }
   
   public void setNormalizeMode(String normalizeMode) {
       this.normalizeMode = normalizeMode;
   }
   
   public String getNormalizeMode() {
       return this.normalizeMode;
   } 


   public ValueList getPreferedOccupationsForNormalization() {
       return preferedOccupationsForNormalization;
   }

   public void setPreferedOccupationsForNormalization(ValueList preferredOccupations) {
       this.preferedOccupationsForNormalization = preferredOccupations;
   }
   

   /**
    * Specifies an input time bit which can be assessed.
    * The time bits must be entered in the order of their
    * linear appearance, earliest first.
    * @param timeBit Time bit
    * @param assessableTime Assessable time
    */
   public void add(OldTimeBit timeBit, double assessableTime) {
      this.input.put(timeBit, new Double(assessableTime));
      // Adding the same bit twice replaces its time in input but gives it a second entry in
      // inputOrdered.
      this.inputOrdered.put(new Integer(this.inputOrdered.size()), timeBit);
   }

   /**
    * Queries the assessable time after the standard day
    * has been exceeded, if any.
    * @param timeBit Time bit
    * @return Assessable time after standard day, if any
    */
   public double getAssessableTime(OldTimeBit timeBit) {
      // Only meaningful after calculate; a bit that was never added has no entry, and unboxing it
      // throws NullPointerException.
      return output.get(timeBit).doubleValue();
   }

   /**
    * Calculates the assessable times of the input time bits.
    */
   public void calculate() {
      logger.debug("input=" + input);
      if (mode == MODE_EVEN || mode == MODE_PROPORTIONAL) {
         calculateDistributed();
      } else {
         throw new RuntimeException("Unsupported mode: " + mode);
      }
      logger.debug("output=" + output);
   }

   public void calculateDistributed() {
      // Return original assessable time if under threshold
      output = input;
      
      boolean normalizePerDayOnly = false;
      if(normalizeMode.equals(NORM_DAY_ALONE)) {
          normalizePerDayOnly = true;
      } 
      

      // Calculate total of time bits
      double assessableTimeInput = 0d;
      for (Iterator<Double> i = input.values().iterator(); i.hasNext();) {
         assessableTimeInput += i.next().doubleValue();
      }
      logger.debug("Total/Max/Reducable assessable time: " + assessableTimeInput + "/" + maxHours + "/" + (assessableTimeInput - maxHours));

      // Example: bits of 4h, 3h and 2h with maxHours 7.0 total 9h, leaving 2h to reduce.
      if (assessableTimeInput <= maxHours) {
         logger.debug("No restriction necessary");
      } else {
         // Check if all time bits belong to the same customer
         Set customers = new HashSet();
         for (Iterator i = input.keySet().iterator(); i.hasNext();) {
            OldTimeBit timeBit = (OldTimeBit) i.next();
            Double time = input.get(timeBit);

            Project project = timeBit.getJob().getProject();
            boolean fixed = false;
            if (project == null) {
               fixed = true;
            } else {
               String typeCommission = project.getTypeCommission();
               fixed = (typeCommission != null && typeCommission.equals("Festpreis")) || !project.getExternal();
            }
            
            Customer customer = project == null ? null : project.getCustomer();
            
            // Only customers of external projects that are not "Festpreis" are counted. Under
            // NORM_DAY_ALONE at most one is kept, so oneCustomer stays true.
            if (customer != null && !fixed) {
               if(!normalizePerDayOnly){
                   customers.add(customer);
               }else if (customers.size() == 0){
                   customers.add(customer);
               }
            }
         }

         // Create and fill a map of restrictable time bits
         // and a map of corresponding assessable times.
         int index = 0;
         SortedMap restrictables = new TreeMap();
         for (Iterator i = inputOrdered.values().iterator(); i.hasNext();) {
            OldTimeBit timeBit = (OldTimeBit) i.next();
            Job job = timeBit.getJob();
            Project project = job.getProject();
            int order = 0;
            if (project == null) {
               order = 1;
               logger.debug("Time bit '" + timeBit + "' is reduceable: no project, considered internal, order=" + order);
            } else {
               if (!project.getExternal()) {
                  order = 1;
                  logger.debug("Time bit '" + timeBit + "' is reduceable: internal, order=" + order);
               } else if (project.getTypeCommission() != null && project.getTypeCommission().equals("Festpreis")) {
                  order = 2;
                  logger.debug("Time bit '" + timeBit + "' is reduceable: TYPE_COMMISSION_FIXED, order=" + order);
               } else {
                  order = 3;
                  logger.debug("Time bit '" + timeBit + "' is reduceable: EFFORT_BASED, order=" + order);
               }
            }
            // Order 1 is internal or has no project, 2 is external fixed price, 3 is external
            // effort based. The index keeps add order within an order, so restrictables runs
            // lowest order first and earliest bit first.
            Comparable sortKey = new SimpleCompoundComparable(new Integer(order), new Integer(index++));
            restrictables.put(sortKey, timeBit);
         }

         // Create and fill a list of distributions for each category
         // of time bits, and a total with the amount of times, to-
         // gether with a flag that determines whether or not the same
         // customer has paid for all the time bits. 
         Map distributionsPerCategory = new HashMap();
         SortedMap totalsPerCategory = new TreeMap();
         Map totalsPerCustomer = new HashMap();
         // With at most one customer, effort-based bits share category 3. Otherwise each customer
         // gets its own key and its total goes into totalsPerCustomer.
         boolean oneCustomer = customers.size() <= 1;
         for (Iterator<SimpleCompoundComparable> i = restrictables.keySet().iterator(); i.hasNext();) {
            SimpleCompoundComparable compoundKey = i.next();
            Integer order = (Integer) compoundKey.getComparable(0);
            OldTimeBit timeBit = (OldTimeBit) restrictables.get(compoundKey);
            Job job = timeBit.getJob();
            double assessableTime = input.get(timeBit).doubleValue();

            // Bits whose occupation id is in preferedOccupationsForNormalization go under "A", the
            // rest under "B". The list must be set before calculate.
            String preferedKey="B";
            if(preferedOccupationsForNormalization.contains(new Value(job.getOccupation().getId()))) {
               preferedKey="A";
            }

            Double total = null;
            Object key = order;
            if (order.intValue() >= 3 && !oneCustomer) {
               // Different customers
               key = job.getProject().getCustomer();
               total = (Double) totalsPerCustomer.get(key);
            } else {
               total = (Double) totalsPerCategory.get(key);
            }

            Distribution distribution = (Distribution) distributionsPerCategory.get(key);
            
            CompoundDistribution compoundDistribution=null;
            if(distribution!=null && distribution instanceof CompoundDistribution) {
               compoundDistribution=(CompoundDistribution)distribution;
               distribution=compoundDistribution.get(preferedKey);

            }
            
            if (distribution == null) {
               // First time bit in this category for this customer
               if (mode == MODE_EVEN) {
                  distribution = new EvenDistribution();
               } else {
                  distribution = new ProportionalDistribution();
               }

               // Order 3 keys hold a CompoundDistribution with separate A and B distributions. The
               // total starts at 0 only when the compound is created, so A and B share one total
               // per key.
               if(order.intValue() == 3) {
                  if(compoundDistribution==null) {
                     compoundDistribution=new CompoundDistribution();
                     distributionsPerCategory.put(key, compoundDistribution);
                     total = new Double(0d);
                  }
                  compoundDistribution.add(preferedKey, distribution);
               } else {
                  distributionsPerCategory.put(key, distribution);
                  total = new Double(0d);
               }
            }
            distribution.addBucket(timeBit, assessableTime);

            if (order.intValue() >= 3 && !oneCustomer) {
               totalsPerCustomer.put(key, new Double(total.doubleValue() + assessableTime));
            } else {
               totalsPerCategory.put(key, new Double(total.doubleValue() + assessableTime));
            }
         }

         // Reduce the totals category by category,
         // starting with the lowest order
         double reducable = assessableTimeInput - maxHours;
         Map restrictedTotalsPerCategory = new HashMap();
         for (Iterator iterator = totalsPerCategory.keySet().iterator(); iterator.hasNext();) {
            Integer order = (Integer) iterator.next();
            double total = ((Double) totalsPerCategory.get(order)).doubleValue();
            if (reducable > total) {
               reducable -= total;
               logger.debug("Reducing category " + order + " by " + total + "h (now 0h)");
               total = 0d;
            } else {
               if (reducable > 0d) {
                  total -= reducable;
                  logger.debug("Reducing category " + order + " by " + reducable + "h (now " + total + "h)");
                  reducable = 0d;
               }
            }
            restrictedTotalsPerCategory.put(order, new Double(total));
         }

         // Limit the total of each customer to the maximum hours
         for (Iterator iterator = totalsPerCustomer.keySet().iterator(); iterator.hasNext();) {
            Customer customer = (Customer) iterator.next();
            double total = ((Double) totalsPerCustomer.get(customer)).doubleValue();
            if (total > maxHours) {
               logger.debug("Reducing time for '" + customer + "' by " + (total - maxHours) + "h (now " + maxHours + "h)");
               total = maxHours;
            }
            restrictedTotalsPerCategory.put(customer, new Double(total));
         }

         // Distribute the restricted total among the related
         // distribution of the appropriate category 
         for (Iterator iterator = distributionsPerCategory.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            Distribution distribution = (Distribution) distributionsPerCategory.get(key);
            double totalPerCategory = ((Double) restrictedTotalsPerCategory.get(key)).doubleValue();
            distribution.distribute(totalPerCategory);
         }

         // Extract the assessable times from the individual distributions
         for (Iterator<SimpleCompoundComparable> iterator = restrictables.keySet().iterator(); iterator.hasNext();) {
            SimpleCompoundComparable key = iterator.next();
            Integer order = (Integer) key.getComparable(0);
            OldTimeBit timeBit = (OldTimeBit) restrictables.get(key);
            Job job = timeBit.getJob();


            String preferedKey="B";
            if(preferedOccupationsForNormalization.contains(new Value(job.getOccupation().getId()))) {
               preferedKey="A";
            }

            Distribution distribution=null;
            if (order.intValue() >= 3 && !oneCustomer) {
               // Different customers
               Customer customer = job.getProject().getCustomer();
               distribution = (Distribution) distributionsPerCategory.get(customer);
            } else {
               distribution = (Distribution) distributionsPerCategory.get(order);
            }

            if(distribution instanceof CompoundDistribution) {
               distribution=((CompoundDistribution)distribution).get(preferedKey);
            }
            
            double assessableTime = distribution.getBucket(timeBit);


            output.put(timeBit, new Double(assessableTime));
            logger.debug("Set time for '" + timeBit + "' to: " + assessableTime);
         }

      }
   }
}
